package com.melbevio.sport360.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.booking.rtlviewpager.RtlViewPager;
import com.melbevio.sport360.util.DisplayUtil;

/**
 * Pager that uses right-to-left paging only for RTL layouts on API levels above 21.
 */
public class ViewPager extends RtlViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True only for RTL layouts above API 21; elsewhere paging stays left-to-right, as SPTabLayout
     * forces LTR on 21 and below.
     */
    @Override
    protected boolean f() {
        return DisplayUtil.isRTL() && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;
    }
}
