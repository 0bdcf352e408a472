/*
 * Chooses one implementation at class load according to the API level and routes the three static
 * helpers to it, so callers need no version checks. Below KitKat, loadUrl is a plain load and the
 * other two helpers do nothing. KitKat adds evaluateJavascript for "javascript:" strings, and
 * Lollipop inherits that while also setting the mixed-content mode and third-party cookies. Every
 * helper tolerates null arguments and swallows exceptions thrown by the platform.
 */
package com.melnetro.android.core.browser;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melnetro.android.utils.APIUtils;

public class WebViewCompat {
    /**
     * These values match the WebSettings constants of the same names, so they pass straight
     * through to setMixedContentMode.
     */
    public static final int MIXED_CONTENT_ALWAYS_ALLOW = 0;
    public static final int MIXED_CONTENT_COMPATIBILITY_MODE = 2;

    /**
     * Assigned once in the static block below and never changed afterwards.
     */
    private static WebViewCompatImpl IMPL;
    static {
        if (APIUtils.hasLollipop()) {
            IMPL = new LollipopWebViewCompatImpl();
        } else if (APIUtils.hasKitKat()) {
            IMPL = new KitKatWebViewCompatImpl();
        } else {
            IMPL = new BaseWebViewCompatImpl();
        }
    }

    public static void setMixedContentMode(WebSettings settings, int mode) {
        IMPL.setMixedContentMode(settings, mode);
    }

    public static void setAcceptThirdPartyCookies(WebView webview, boolean accept) {
        IMPL.setAcceptThirdPartyCookies(webview, accept);
    }

    public static void loadUrl(WebView webView, String url) {
        IMPL.loadUrl(webView, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static class LollipopWebViewCompatImpl extends KitKatWebViewCompatImpl {

        @Override
        public void setMixedContentMode(WebSettings settings, int mode) {
            if (settings != null) {
                try {
                    settings.setMixedContentMode(mode);
                } catch (Throwable t) {
                }
            }
        }

        @Override
        public void setAcceptThirdPartyCookies(WebView webview, boolean accept) {
            if (webview != null) {
                try {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webview, accept);
                } catch (Throwable t) {
                }
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class KitKatWebViewCompatImpl extends BaseWebViewCompatImpl {

        @Override
        public void loadUrl(WebView webView, String url) {
            if (webView != null && !TextUtils.isEmpty(url)) {
                boolean executed = false;
                // The prefix check lowercases the URL first, so "JavaScript:" is evaluated too.
                if (url.toLowerCase().startsWith("javascript:")) {
                    try {
                        // The whole string, prefix included, is evaluated with no result callback.
                        webView.evaluateJavascript(url, null);
                        executed = true;
                    } catch (Throwable t) {
                        if(t instanceof  IllegalStateException) {
                            executed = false;
                        }
                    }
                }
                if (!executed) {
                    try {
                        webView.loadUrl(url);
                    } catch (Throwable t) {
                        //do nothing
                    }
                }
            }
        }
    }



    /**
     * Used below KitKat. The mixed-content and cookie calls do nothing there.
     */
    private static class BaseWebViewCompatImpl implements WebViewCompatImpl {

        @Override
        public void setMixedContentMode(WebSettings settings, int mode) {
        }

        @Override
        public void setAcceptThirdPartyCookies(WebView webview, boolean accept) {
        }

        @Override
        public void loadUrl(WebView webView, String url) {
            if (webView != null && !TextUtils.isEmpty(url)) {
                try {
                    webView.loadUrl(url);
                } catch (Throwable t) {
                    //do nothing
                }
            }
        }
    }

    private interface WebViewCompatImpl {
        void setMixedContentMode(WebSettings settings, int mode);

        void setAcceptThirdPartyCookies(WebView webview, boolean accept);

        void loadUrl(WebView webView, String url);
    }
}
