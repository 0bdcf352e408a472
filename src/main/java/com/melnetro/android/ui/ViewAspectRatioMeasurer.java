package com.melnetro.android.ui;

import android.view.View;

/**
 * Derives a size with width/height equal to aspectRatio from the parent's measure specs. Read it
 * through the getters or as EXACTLY specs.
 */
public class ViewAspectRatioMeasurer {

    private Integer measuredWidth = null;
    private Integer measuredHeight = null;

    private double aspectRatio;

    /**
     * Create a new aspect ratio measurer for the given aspect ratio
     *
     * @param aspectRatio Width/height ratio e.g. bigger than 1 landscape, smaller than 1 portrait
     */
    public ViewAspectRatioMeasurer(final double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void measure(final int widthMeasureSpec, final int heightMeasureSpec) {
        measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
    }

    /**
     * The ratio given here is used for this call only; the stored ratio is unchanged.
     */
    public void measure(final int widthMeasureSpec, final int heightMeasureSpec, final double aspectRatio) {

        final int originalWidth;
        final int originalWidthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        if (originalWidthMode == View.MeasureSpec.UNSPECIFIED) {
            // UNSPECIFIED is treated as unbounded.
            originalWidth = Integer.MAX_VALUE;
        } else {
            originalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        }

        final int originalHeight;
        final int originalHeightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (originalHeightMode == View.MeasureSpec.UNSPECIFIED) {
            originalHeight = Integer.MAX_VALUE;
        } else {
            originalHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        }

        // When both sizes are exact, the ratio is ignored.
        if (originalHeightMode == View.MeasureSpec.EXACTLY && originalWidthMode == View.MeasureSpec.EXACTLY) {
            // Possibly bad, if they are both exact then they might not match aspect ratio...
            measuredWidth = originalWidth;
            measuredHeight = originalHeight;
        } else if (originalHeightMode == View.MeasureSpec.EXACTLY) {
            // Height is now the master, width will be whatever ratio is to that height
            //如果字符串较短时, View的宽度如果大于设置的宽度,就会显示不正常,采用宽度和计算出的宽度最小值
            measuredWidth = (int) Math.min(originalWidth, originalHeight * aspectRatio);
            measuredHeight = (int) (measuredWidth / aspectRatio);
        } else if (originalWidthMode == View.MeasureSpec.EXACTLY) {
            // Width is the master, height will be whatever ratio is to that width
            measuredHeight = (int) Math.min(originalHeight, originalWidth / aspectRatio);
            measuredWidth = (int) (measuredHeight * aspectRatio);
        } else {
            // Not exact for either. Let's choose a dimension the fits
            // As I see it this only matters with unspecified MeasureSpecs...
            if (originalWidth > originalHeight * aspectRatio) {
                // Height is the master, width will be whatever ratio is to that height
                measuredHeight = originalHeight;
                measuredWidth = (int) (measuredHeight * aspectRatio);
            } else {
                // Width is the master, height will be whatever ratio is to that width
                measuredWidth = originalWidth;
                measuredHeight = (int) (measuredWidth / aspectRatio);
            }
        }

    }

    public int getMeasuredWidth() {
        if (measuredWidth == null) {
            // The getters throw until measure has run at least once.
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }
        return measuredWidth;

    }

    public int getMeasuredHeight() {
        if (measuredHeight == null) {
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }
        return measuredHeight;
    }

    public int makeWidthMeasureSpec() {
        // Before measure has run, unboxing the null field throws NullPointerException, not the
        // getter's IllegalStateException.
        return View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY);
    }

    public int makeHeightMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY);
    }

}
