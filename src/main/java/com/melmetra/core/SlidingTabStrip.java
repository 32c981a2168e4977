/*
 * Holds the tab views and paints a coloured bar along its bottom edge under the selected tab.
 * SlidingTabLayout feeds it the position and scroll offset through onViewPagerPageChanged, and
 * each update triggers a redraw.
 */
package com.melmetra.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside SlidingTabLayout, one per page in page order. It draws the
 * selected indicator under the selected tab, sliding towards the next one while the pager scrolls.
 */
public class SlidingTabStrip extends LinearLayout {

    private final Paint mPaint = new Paint();
    private final int mThickness;
    private int[] mColors = {0xFF33B5E5};
    private int mSelectedPosition;
    private float mSelectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw by default, so the indicator would never be painted without
        // this.
        setWillNotDraw(false);
        // Three density-independent pixels, so at density 2 the bar is 6 pixels tall.
        mThickness = (int) (3 * getResources().getDisplayMetrics().density);
    }

    void setSelectedIndicatorColors(int... colors) {
        mColors = colors;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getChildCount() == 0 || mSelectedPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(mSelectedPosition);
        float left = tab.getLeft(), right = tab.getRight();
        // The bar's edges move linearly towards the next tab. A tab spanning 0..100 with the next
        // at 100..250 and offset 0.5 gives a bar from 50 to 175.
        if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
            View next = getChildAt(mSelectedPosition + 1);
            left += mSelectionOffset * (next.getLeft() - left);
            right += mSelectionOffset * (next.getRight() - right);
        }
        // Colours cycle by position, so with two colours page 3 uses the second.
        mPaint.setColor(mColors[mSelectedPosition % mColors.length]);
        canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
    }
}
