/*
 * Callback receiving a BaseWebView's new and previous scroll offsets.
 */
package com.melnetro.android.core.browser.webkit;

/**
 * 监听滚动事件。
 */
public interface ScrollChangedListener {

    void onScrollChanged(BaseWebView view, int offsetX, int offsetY, int oldOffsetX, int oldOffsetY);
}
