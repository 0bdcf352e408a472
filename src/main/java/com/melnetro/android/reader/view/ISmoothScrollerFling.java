/*
 * Lets a smooth fling read and set move X and refresh the current bitmap.
 */
package com.melnetro.android.reader.view;

public interface ISmoothScrollerFling extends IScrollerFling {
    float getMoveX();

    void setMoveX(float moveX);

    void updateCurrentBitmap();
}
