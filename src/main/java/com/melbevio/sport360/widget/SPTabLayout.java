/*
 * Both setupWithViewPager overloads run the base setup first, then on API levels up to and
 * including LOLLIPOP pin the layout direction to left-to-right.
 */
package com.melbevio.sport360.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * TabLayout that forces a left-to-right layout direction on API 21 and below after being set up with a pager.
 */

public class SPTabLayout extends TabLayout {
    public SPTabLayout(Context context) {
        super(context);
    }

    public SPTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SPTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupWithViewPager(@Nullable android.support.v4.view.ViewPager viewPager) {
        super.setupWithViewPager(viewPager);

        // This check runs after super, so it applies to the tabs already built from the pager. On
        // newer versions the inherited direction is left as it is.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void setupWithViewPager(@Nullable android.support.v4.view.ViewPager viewPager, boolean autoRefresh) {
        super.setupWithViewPager(viewPager, autoRefresh);

        // Same check as the single-argument overload; autoRefresh is only passed through to the
        // base class.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
