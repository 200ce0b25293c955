/*
 * Draws a horizontal separator below rows of a RecyclerView, in a given colour and with a
 * thickness given in dp. The dp value becomes the paint's stroke width, and both callbacks read it
 * from there. getItemOffsets reserves a strip that tall under each qualifying row. onDraw then
 * paints a line centred in that strip, so the line fills the gap instead of overlapping row
 * content.
 */
package com.melbevio.sport360.adapter.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;

    public SeparatorDecoration(Context context, @ColorInt int color, float heightDp) {
        mPaint = new Paint();
        mPaint.setColor(color);
        // Converts dp to pixels for the current screen density, e.g. 1.5dp at density 2.0 gives a
        // 3px stroke.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, context.getResources().getDisplayMetrics()));

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        // The bottom inset is the stroke width truncated to whole pixels; rows failing the
        // position check get no inset.
        if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() < state.getItemCount()) {
            outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A stroke is centred on its y coordinate, so moving the line down by half its width makes
        // it start at the row's bottom edge, e.g. width 4 gives size 2 and covers bottom to
        // bottom+4.
        final int size = (int) (mPaint.getStrokeWidth() / 2);
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition() < state.getItemCount()) {
                c.drawLine(child.getLeft(), child.getBottom() + size, child.getRight(), child.getBottom() + size, mPaint);
            }
        }
    }
}
