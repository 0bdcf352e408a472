/*
 * State a simulated page turn reads beyond IPageTurning: touch point, down Y, move X, paint,
 * scroller, fling runnable, shadow colors, theme and rollback flag.
 */
package com.melnetro.android.reader.view;

import android.graphics.Paint;
import android.graphics.PointF;
import android.widget.Scroller;

public interface ISimulatePageTurning extends IPageTurning {
    int getCurrentSimulationTheme();

    float getDownY();

    SimulateFlingRunnable getFlingRunnable();

    float getMoveX();

    Paint getPaint();

    Scroller getScroller();

    int[] getShadowColor();

    PointF getTouchPoint();

    boolean isRollBack();
}
