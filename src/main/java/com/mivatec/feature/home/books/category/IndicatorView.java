/*
 * Draws one drawable at the top of the view, sized and centred horizontally by setIndicatorSize.
 */
package com.mivatec.feature.home.books.category;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {

    private GradientDrawable indicatorDrawable;
    private Rect indicatorBounds = new Rect();
    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawable(GradientDrawable drawable) {
        indicatorDrawable = drawable;
    }

    public void setIndicatorSize(int width, int height) {
        // setDrawable must have been called first, or this dereferences null.
        indicatorDrawable.setSize(width, height);

        // Centres horizontally: a view 100 px wide and a 30 px bar give left 35 and right 65. When
        // the bar is wider than the view, or getWidth() is still 0 before layout, left is 0.
        indicatorBounds.left = Math.max(getWidth() - width, 0) / 2;
        indicatorBounds.top = 0;
        indicatorBounds.right = indicatorBounds.left + width;
        indicatorBounds.bottom = indicatorBounds.top + height;
        indicatorDrawable.setBounds(indicatorBounds);
        // New bounds appear only after a redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(indicatorDrawable != null) {
            indicatorDrawable.draw(canvas);
        }
    }
}
