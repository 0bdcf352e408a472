package com.melnetro.android.ui.viewpager;

/**
 * A page view told that it left the pager and waits to be reused for another page.
 */
public interface OnRecycleListener {
    void recycle();
}
