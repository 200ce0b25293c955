/*
 * A platform ScrollView subclass that forwards each scroll change to at most one listener. The
 * listener runs after the superclass has handled the change, and receives the view together with
 * the new and old offsets.
 */
package com.melbevio.sport360.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ScrollView that reports its scroll position to a listener.
 */
public class ScrollView extends android.widget.ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    /**
     * A later set replaces the listener; setting null stops the callbacks.
     */
    private OnScrollListener onScrollListener;

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (onScrollListener != null)
            onScrollListener.onScrollChanged(this, x, y, oldX, oldY);
    }
}
