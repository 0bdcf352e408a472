/*
 * State a smooth page turn reads beyond IPageTurning: X positions, dx, scroller, fling runnable
 * and shadow colors.
 */
package com.melnetro.android.reader.view;

import android.widget.Scroller;

public interface ISmoothPageTurning extends IPageTurning {
    float getDownX();

    float getDx();

    SmoothFlingRunnable getFlingRunnable();

    float getLastX();

    float getMoveX();

    Scroller getScroller();

    int[] getShadowColor();
}
