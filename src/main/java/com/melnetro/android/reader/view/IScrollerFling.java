/*
 * Lets a fling animation ask whether the touch gesture was cancelled.
 */
package com.melnetro.android.reader.view;

public interface IScrollerFling {
    boolean isTouchCancel();
}
