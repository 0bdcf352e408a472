package com.melnetro.android.ui.viewpager;

/**
 * A page view told that its adapter is done with it for good.
 */
public interface OnDestroyListener {
    void onDestroy();
}
