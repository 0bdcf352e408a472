/*
 * Declares two no-argument callbacks, onStart and onStop, for implementers to supply.
 */
package com.melnetro.android.ui.recyclerview;

public interface SmoothScrollListener {
    void onStart();

    void onStop();
}
