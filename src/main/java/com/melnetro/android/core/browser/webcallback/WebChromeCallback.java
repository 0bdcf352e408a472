package com.melnetro.android.core.browser.webcallback;

import com.melnetro.android.core.browser.webkit.BaseWebView;

/**
 * 由于WebView中的WebChromeClient提供的回调方法中，返回的webView并不是BrowserView而是WebView，<br />
 * 所以为了更好地区分和一致性，需要给WebView中的WebChromeClient外面多包一层<br />
 *
 */
public class WebChromeCallback {

    /**
     * 当前进度变化回调
     */
    public void onProgressChanged(final BaseWebView webView, int newProgress) {

    }

    /**
     * 页面title变化
     */
    public void onReceivedTitle(final BaseWebView webView, String title) {
    }
}
