/*
 * Draws a vertical bar: a faint full-height track plus a solid segment that grows up from the
 * bottom in proportion to a 0 to 100 progress value. Both rounded GradientDrawables are sized from
 * an 8dp by 100dp default, which onMeasure replaces with the measured spec sizes, and onDraw
 * recomputes their bounds on every pass.
 */
package com.mivatec.feature.myread.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

public class VerticalPercentView extends View {

    private GradientDrawable backgroundBar;
    private GradientDrawable progressBar;

    private int barWidth;
    private int barHeight;

    /**
     * Percentage of the bar to fill; at 0 or below only the track is drawn.
     */
    private int progress;

    public VerticalPercentView(Context context) {
        this(context, null);
    }

    public VerticalPercentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalPercentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        barWidth = Utility.dip2px(context, 8);
        barHeight = Utility.dip2px(context, 100);

        // Half the width rounds the ends into a pill shape; it is computed from the default width
        // only and is not updated when onMeasure changes barWidth.
        int radius = barWidth / 2;
        int color = context.getResources().getColor(R.color.h10_1);

        backgroundBar = new GradientDrawable();
        backgroundBar.setColor(color);

        backgroundBar.setSize(barWidth, barHeight);
        // Alpha is on the 0 to 255 scale, so 38 leaves the track much fainter than the fully
        // opaque progress segment of the same color.
        backgroundBar.setAlpha(38);
        backgroundBar.setCornerRadius(radius);

        progressBar = new GradientDrawable();
        progressBar.setColor(color);
        progressBar.setSize(barWidth, 0);
        progressBar.setCornerRadius(radius);
    }

    public void setProgress(@IntRange(from = 0, to = 100) int progress) {
        this.progress = progress;

        // postInvalidate lets the progress be set from a non-UI thread; the new value appears on
        // the next draw.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        backgroundBar.setSize(barWidth, barHeight);
        backgroundBar.setBounds(0, 0, barWidth, barHeight);
        backgroundBar.draw(canvas);

        if (progress > 0) {
            // Multiplying before dividing keeps integer precision, e.g. barHeight 300 and progress
            // 40 give 120, so the segment spans from y 180 to 300 at the bottom.
            int height = barHeight * progress / 100;
            progressBar.setSize(barWidth, height);
            progressBar.setBounds(0, barHeight - height, barWidth, barHeight);
            progressBar.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes become the bar dimensions when nonzero; a zero size, as from an
        // unspecified spec, keeps the previous or default dp size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0) {
            barWidth = width;
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height > 0) {
            barHeight = height;
        }
    }

}
