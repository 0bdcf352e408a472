/*
 * Lets a listener consume a BaseWebView's touch events before normal dispatch.
 */
package com.melnetro.android.core.browser.webkit;

import android.view.MotionEvent;

public interface TouchEventDispatchListener {
    boolean interceptTouchEvent(BaseWebView view, MotionEvent event);
}
