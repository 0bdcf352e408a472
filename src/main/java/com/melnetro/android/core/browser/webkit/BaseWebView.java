/*
 * A WebView that sets its user agent in every constructor and can enable content debugging on
 * KitKat and later. It forwards scroll changes and touch dispatches, each to at most one listener.
 * A touch listener that returns true consumes the event before the WebView sees it.
 */
package com.melnetro.android.core.browser.webkit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.melnetro.android.core.browser.helper.BrowserUtils;
import com.melnetro.android.utils.APIUtils;

public class BaseWebView extends WebView {

    /**
     * Single slot: setting a new listener replaces the old one, and null stops forwarding.
     */
    private ScrollChangedListener mScrollChangedListener;

    private TouchEventDispatchListener touchEventListener;

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    private void init() {
        BrowserUtils.setUserAgent(this);
    }

    /**
     * Below KitKat the call does nothing, since setWebContentsDebuggingEnabled only exists from
     * that level.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setDebugable(boolean debugable) {
        if (APIUtils.hasKitKat()) {
            setWebContentsDebuggingEnabled(debugable);
        }
    }

    @Override
    protected void onScrollChanged(int offsetX, int offsetY, int oldOffsetX, int oldOffsetY) {
        super.onScrollChanged(offsetX, offsetY, oldOffsetX, oldOffsetY);
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(this, offsetX, offsetY, oldOffsetX, oldOffsetY);
        }
    }

    public void setOnScrollChangedListener(ScrollChangedListener l) {
        mScrollChangedListener = l;
    }

    public void setOnTouchEventDispatchListener(TouchEventDispatchListener listener) {
        touchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchEventListener != null) {
            // Returning true ends dispatch here: super is skipped, so the WebView itself never
            // receives the event.
            if (touchEventListener.interceptTouchEvent(this, event)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
