/*
 * Base callbacks that receive WebViewClient events with the browser's own BaseWebView type; every
 * method is a no-op default for subclasses to override.
 */
package com.melnetro.android.core.browser.webcallback;

import android.graphics.Bitmap;

import com.melnetro.android.core.browser.webkit.BaseWebView;

/**
 * 由于WebView中的WebViewClient提供的回调方法中，返回的webView并不是BrowserView而是WebView，<br />
 * 所以为了更好地区分和一致性，需要给WebView中的WebViewClient外面多包一层<br />
 *
 */
public class WebViewClientCallback {

    /**
     * 获取到url时，就已经被调用。可以根据url来重定向
     */
    public boolean shouldOverrideUrlLoading(BaseWebView view, String url) {
        // The default false means the URL is not taken over here.
        return false;
    }

    /**
     * 页面开始加载时的回调
     */
    public void onPageStarted(BaseWebView view, String url, Bitmap favicon) {

    }

    /**
     * 页面加载完成时的回调
     */
    public void onPageFinished(BaseWebView view, String url) {

    }

    /**
     * 错误回调
     */
    public void onReceivedError(BaseWebView view, int errorCode, String description, String failingUrl) {

    }

}
