/*
 * Wraps a WebView inflated from a layout together with a loading overlay and a network-error
 * overlay. The WebView's client callbacks go through overridable methods here before reaching the
 * optional WebViewClientCallback and WebChromeCallback. Each load sets loadPending, and the next
 * page start arms a 30-second timeout message. Page finish, an error or destroy cancels that
 * message; if it fires, the loading view is swapped for the error view. Navigation is filtered
 * through a WebUrlDealer that can open schemes itself and append common parameters to trusted
 * URLs. Overlay changes are posted to a Handler and run later in posting order. The host must call
 * resume, pause and destroy, and resume and pause also run scripts supplied by the page.
 */
package com.melnetro.android.core.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.core.browser.helper.BrowserUtils;
import com.melnetro.android.core.browser.js.JsParams;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.core.browser.js.WebUrlDealer;
import com.melnetro.android.core.browser.webcallback.WebChromeCallback;
import com.melnetro.android.core.browser.webcallback.WebViewClientCallback;
import com.melnetro.android.core.browser.webkit.BaseWebView;
import com.melnetro.android.core.browser.webkit.ScrollChangedListener;
import com.melnetro.android.core.browser.webkit.TouchEventDispatchListener;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.LoadingView;
import com.melnetro.android.ui.NetworkErrorView;
import com.melnetro.android.utils.APIUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

public class BrowserView extends FrameLayout {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "BrowserView";
    /**
     * Message code for the load timeout. Only mHandler handles it, and onPageFinished,
     * onReceivedError and destroy remove it.
     */
    private static final int MSG_LOAD_TIMEOUT = 100;

    /**
     * Set by every call that starts a load and cleared by onPageStarted. Only the first page start
     * after a load arms the timeout, so later starts without a new load do not re-arm it. It
     * starts true, so the very first page start also arms the timeout.
     */
    private boolean loadPending = true;
    /**
     * Read by the long-click listener. While false, that listener consumes long presses.
     */
    private boolean longClickDisabled = false;

    private BaseWebView webView;
    private View mRootView;

    private LoadingView mLoadingView;
    private NetworkErrorView mNetworkErrorView;

    private WebUrlDealer jsBridge = new WebUrlDealer();
    private String mUrl;
    /**
     * Last scale reported by onScaleChanged. It holds -1 until the WebView reports one.
     */
    private float pageScale = -1;

    private WebViewClientCallback webCallback;
    private WebChromeCallback chromeCallback;

    /**
     * Created lazily by setJsArguments and null until then, so resume, pause and onPageStarted all
     * check for null.
     */
    private LifecycleScripts lifecycleScripts;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs this view. The timeout and every posted overlay change run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_TIMEOUT:
                    onLoadTimeout();
                    break;
            }
        }
    };

    public BrowserView(Context context) {
        super(context);
        init(context);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout, adds it as a child and looks up the WebView and both overlays by id.
     * initWebView needs webView to be set already, so it runs last.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the XML root's layout params. addView then applies
        // FrameLayout's default match-parent params.
        mRootView = inflater.inflate(R.layout.view_browser, null);
        addView(mRootView);

        webView = (BaseWebView) mRootView.findViewById(R.id.common_webview);

        mLoadingView = (LoadingView) mRootView.findViewById(R.id.loadingview);
        mNetworkErrorView = (NetworkErrorView) mRootView.findViewById(R.id.net_errorview);
        // The retry button reloads the current page through retryLoad.
        mNetworkErrorView.setRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });

        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView(){
        WebSettings settings = webView.getSettings();
        // setSafeBrowsingEnabled exists only from API 26, hence the Oreo check.
        if (APIUtils.hasOreo()) {
            settings.setSafeBrowsingEnabled(false);
        }
        settings.setJavaScriptEnabled(true);
        //禁止缩放
        settings.setSupportZoom(false);
        //隐藏原生的缩放控件
        settings.setBuiltInZoomControls(false);
        //字体大小
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        //DOM Storage 启用
        settings.setDomStorageEnabled(true);
        //滚动条
        webView.setVerticalScrollBarEnabled(false);

        // Returns false so the WebView still receives and handles the touch. The listener only
        // closes the soft keyboard on ACTION_DOWN.
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchHideInput(event, v);
                return false;
            }
        });

        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());

        // Returning true consumes the long press, so the WebView's own long-press handling is
        // skipped unless setLongClickDisabled(true) was called.
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return !longClickDisabled;
            }
        });
        // Both calls go through WebViewCompat and are no-ops below Lollipop. Compatibility mode
        // lets a secure page load some insecure content, as the platform defines that mode.
        WebViewCompat.setMixedContentMode(settings, WebViewCompat.MIXED_CONTENT_COMPATIBILITY_MODE);
        WebViewCompat.setAcceptThirdPartyCookies(webView, true);

        // Downloads are not fetched in the app. The URL is handed to any activity that can view
        // it, and it is dropped when none can.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                Uri resUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, resUri);
                if (Utility.isIntentAvailable(getContext(), intent)) {
                    ActivityUtils.startActivitySafely(getContext(), intent);
                }
            }
        });
    }

    /**
     * Acts only while the loading overlay is still shown, so a timeout after another path
     * dismissed it does nothing. Both changes are posted and run in this order.
     */
    protected void onLoadTimeout() {
        if (mLoadingView != null && mLoadingView.isShown()) {
            showNetErrorView(getContext().getString(R.string.web_error_text));
            dismissLoadingView();
        }
    }

    /**
     * Reloads the WebView's current page, but only when mUrl has been recorded. loadPending is set
     * again so the next page start arms a fresh timeout.
     */
    protected void retryLoad() {
        if (!TextUtils.isEmpty(mUrl)) {
            webView.stopLoading();
            webView.clearView();
            dismissNetErrorView();
            webView.setVisibility(View.VISIBLE);

            webView.reload();
            showLoadingView();

            loadPending = true;
        }
    }

    public void setTrustFileProtocol(boolean enable) {
        jsBridge.setTrustFileProtocol(enable);
    }

    /**
     * The result follows shouldOverrideUrlLoading: true means the WebView must not load the URL
     * itself. It stays true unless the URL is a supported scheme that openScheme did not take. In
     * that case a trusted URL gets the common parameters, and if the callback does not claim it,
     * it is loaded here so the added parameters are used.
     */
    protected boolean shouldOverrideUrl(BaseWebView view, String url) {
        boolean handled = true;

        if (jsBridge.isSupportedScheme(url) && !jsBridge.openScheme(url)) {
            loadPending = true;

            if (DEBUG) {
                LogUtils.d(TAG, "  BrowserView#shouldOverrideUrlLoading() url= " + url);
            }

            boolean local = jsBridge.isTrustedUrl(url);
            if (local) {
                url = jsBridge.appendCommonParams(url);
            }

            boolean urlHandled = false;
            if (webCallback != null) {
                urlHandled = webCallback.shouldOverrideUrlLoading(view, url);
            }

            // Cases traced: callback claims it, return true. Untrusted and unclaimed, return false
            // and the WebView loads the original URL. Trusted and unclaimed, load the
            // parameter-appended URL here and return true.
            if (urlHandled || !local) {
                handled = urlHandled;
            } else {
                WebViewCompat.loadUrl(view, url);
            }
            // Records the URL, with any appended parameters, even when the callback claimed it, so
            // retryLoad and isLocalUrl see the latest navigation.
            mUrl = url;
        }

        return handled;
    }

    protected void onPageStarted(BaseWebView view, String url, Bitmap favicon) {
        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserView#onPageStarted() url= " + url);
        }
        //超时计算
        if (loadPending) {
            // 30 * 1000 ms is 30 seconds. Because loadPending is cleared next, at most one timeout
            // is armed per load.
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, 30 * 1000);
            loadPending = false;
        }

        if (webCallback != null) {
            webCallback.onPageStarted(view, url, favicon);
        }

        // Scripts set for the previous page are dropped here. setJsArguments must therefore be
        // called after the new page has started, or its scripts are lost.
        if (lifecycleScripts != null) {
            lifecycleScripts.clear();
        }
    }

    protected void onPageFinished(BaseWebView view, String url) {
        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserView#onPageFinished() url= " + url);
        }
        //移除超时Message
        mHandler.removeMessages(MSG_LOAD_TIMEOUT);
        // The loading overlay is dismissed on every page finish, whether or not an error was
        // reported before it.
        dismissLoadingView();

        if (webCallback != null) {
            webCallback.onPageFinished(view, url);
        }
    }


    /**
     * Uses the four-argument onReceivedError callback. It cancels the timeout so it cannot fire
     * later, shows the error overlay with the standard text, and then notifies the callback.
     */
    protected void onReceivedError(BaseWebView view, int errorCode, String description, String failingUrl) {
        if (DEBUG) {
            LogUtils.e(TAG, "  BrowserView#onReceivedError() url= " + failingUrl);
        }
        //移除超时Message
        mHandler.removeMessages(MSG_LOAD_TIMEOUT);

        showNetErrorView(getContext().getString(R.string.web_error_text));

        if (webCallback != null) {
            webCallback.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    protected void onProgressChanged(BaseWebView view, int newProgress) {
        if (chromeCallback != null) {
            chromeCallback.onProgressChanged(view, newProgress);
        }
    }

    protected void onReceivedTitle(BaseWebView view, String title) {
        if (chromeCallback != null) {
            chromeCallback.onReceivedTitle(view, title);
        }
    }

    /**
     * Closes the soft keyboard only on the first touch of a gesture, not on moves or releases.
     */
    protected void onTouchHideInput(MotionEvent event, View v) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            BrowserUtils.hideInputMethod(v.getContext(), v);
        }
    }

    //==========================================================================================
    public String getTitle() {
        return webView.getTitle();
    }

    /**
     * Forwards to WebView.onResume and then runs the page's onResume script, if one was set. pause
     * mirrors this with the onPause script.
     */
    public void resume() {
        if (webView != null) {
            webView.onResume();
        }

        if (lifecycleScripts != null) {
            lifecycleScripts.runOnResumeScript();
        }
    }

    public void pause() {
        if (webView != null) {
            webView.onPause();
        }

        if (lifecycleScripts != null) {
            lifecycleScripts.runOnPauseScript();
        }
    }

    /**
     * Clears all pending handler work first, so neither the timeout nor a posted overlay change
     * runs against a destroyed view. The WebView is detached from its parent before it is stopped
     * and destroyed, and any throw from destroy is swallowed.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            final ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
                //do nothing
            }
        }
    }

    public void setNightMode(boolean isNight) {
        if (mLoadingView != null) {
            mLoadingView.setNight(isNight);
            mLoadingView.setShowBg(true);
        }
        if (mNetworkErrorView != null) {
            mNetworkErrorView.setNight(isNight);
        }

        if (webView != null) {
            // Keeps the WebView background matching the window colour of the chosen mode.
            webView.setBackgroundColor(isNight ? getResources().getColor(R.color.color_window_night):getResources().getColor(R.color.color_window));
        }
    }

    public void showLoadingView() {
        showLoadingView("", true);
    }

    /**
     * Posted rather than applied directly. It takes effect after the current call returns and
     * after any overlay change posted earlier.
     */
    public void showLoadingView(final String text, final boolean showBg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.setText(text);
                    mLoadingView.setShowBg(showBg);
                    mLoadingView.show();
                }
            }
        });
    }

    public void dismissLoadingView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.dismiss();
                }
            }
        });
    }

    public void showNetErrorView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkErrorView != null) {
                    mNetworkErrorView.show();
                }
            }
        });
    }

    /**
     * An empty or null text keeps the error text already set and only shows the overlay.
     */
    public void showNetErrorView(final String errorText) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkErrorView != null) {
                    if (!TextUtils.isEmpty(errorText)) {
                        mNetworkErrorView.setErrorText(errorText);
                    }
                    mNetworkErrorView.show();
                }
            }
        });
    }

    public void dismissNetErrorView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkErrorView != null) {
                    mNetworkErrorView.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled only when FrameLayout did not consume the key and the WebView has
        // history. Otherwise false is returned and the key goes on to the caller.
        return super.onKeyUp(keyCode, event) || (keyCode == KeyEvent.KEYCODE_BACK && goBack());
    }

    public BaseWebView getWebView() {
        return webView;
    }

    /**
     * Returns true only when a history step was actually taken.
     */
    public boolean goBack() {
        boolean handle = false;
        if (webView.canGoBack()) {
            webView.goBack();
            handle = true;
        }
        return handle;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public void loadUrl(String url) {
        loadUrl(url, true);
    }

    /**
     * Goes through WebViewCompat.loadUrl. On KitKat and later a "javascript:" string is evaluated;
     * anything else is loaded as a URL. Empty or null input is ignored.
     */
    public void loadJavascript(String javascriptcmd) {
        if (!TextUtils.isEmpty(javascriptcmd)) {
            WebViewCompat.loadUrl(webView, javascriptcmd);
        }
    }

    public void loadJavascript(String function, String param) {
        loadJavascript(BrowserUtils.buildJsCallback(function, param));
    }

    /**
     * A null or empty url loads nothing, though the debug log still runs. The error overlay is
     * checked directly but dismissed by post, so the dismissal lands after this load has started.
     * mUrl stores the URL with common parameters appended when trusted, and loadPending arms the
     * timeout on the next page start.
     */
    public void loadUrl(String url, boolean showLoadingView) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            if (mNetworkErrorView.isShown()) {
                webView.clearView();
                dismissNetErrorView();
            }
            webView.stopLoading();
            mUrl = jsBridge.appendCommonParamsIfTrusted(url);

            loadPending = true;
            WebViewCompat.loadUrl(webView, mUrl);
            if (showLoadingView) {
                showLoadingView();
            }
        }

        if (DEBUG) {
            LogUtils.i(TAG, "  BrowserView#loadUrl() showLoading = " + showLoadingView + ", url= " + url);
        }
    }

    /**
     * Unlike retryLoad, this leaves the overlays untouched and does not check mUrl.
     */
    public void reload() {
        if (webView != null) {
            webView.stopLoading();
            webView.reload();
            loadPending = true;
        }
    }

    public boolean isNetErrorViewShown() {
        return mNetworkErrorView != null && mNetworkErrorView.isShown();
    }

    /**
     * Checks mUrl as stored, which for trusted loads already carries the appended common
     * parameters.
     */
    public boolean isLocalUrl(){
        return jsBridge.isTrustedUrl(mUrl);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        // A WebBaseJavascriptObject gets the hosting Activity and this view only when the context
        // is an Activity. Other cases are just logged in debug builds.
        if( object instanceof WebBaseJavascriptObject && getContext() instanceof Activity){
            ((WebBaseJavascriptObject) object).setActivity((Activity) getContext());
            ((WebBaseJavascriptObject) object).setBrowserView(this);
        }else{
            if(DEBUG){
                LogUtils.e(TAG, "JS object is extend BaseJavascript = " + (object instanceof WebBaseJavascriptObject));
                LogUtils.e(TAG, "getContext() is activity = " + (getContext() instanceof Activity));
            }
        }
        // The object is registered under the name whatever the check above found.
        webView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name){
        webView.removeJavascriptInterface(name);
    }

    public void setWebViewClient(WebViewClientCallback callback) {
        this.webCallback = callback;
    }

    public void setWebChromeClient(WebChromeCallback callback) {
        this.chromeCallback = callback;
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean isEnable) {
        // Applies the setting to the inner WebView, not to this frame.
        if (isEnable) {
            webView.setVerticalScrollBarEnabled(true);
        } else {
            webView.setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * True disables consuming long clicks.
     */
    public void setLongClickDisabled(boolean disabled) {
        this.longClickDisabled = disabled;
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        webView.setOnScrollChangedListener(listener);
    }

    public void setOnTouchEventDispatchListener(TouchEventDispatchListener listener) {
        webView.setOnTouchEventDispatchListener(listener);
    }

    public void setDebugable(boolean debugable) {
        webView.setDebugable(debugable);
    }

    public void scrollToTop(){
        webView.scrollTo(0,  0);
    }

    /**
     * Each call replaces both scripts with what jsParams returns for the "onResume" and "onPause"
     * keys. The next onPageStarted clears them again.
     */
    public void setJsArguments(JsParams jsParams) {
        if (lifecycleScripts == null) {
            lifecycleScripts = new LifecycleScripts();
        }
        lifecycleScripts.onResumeScript = jsParams.getString("onResume");
        lifecycleScripts.onPauseScript = jsParams.getString("onPause");
    }

    /**
     * Holds the scripts a page asked to run when the host resumes or pauses. They are cleared on
     * each page start.
     */
    class LifecycleScripts {
        private String onResumeScript;
        private String onPauseScript;

        void clear() {
            onResumeScript = null;
            onPauseScript = null;
        }

        void runOnResumeScript() {
            evaluateScript(onResumeScript);
        }

        void runOnPauseScript() {
            evaluateScript(onPauseScript);
        }

        /**
         * The script is passed as the function name to BrowserUtils.buildJsCallback with a null
         * parameter. Null or empty scripts are skipped.
         */
        void evaluateScript(String script) {
            if (!TextUtils.isEmpty(script)) {
                loadJavascript(script, null);
            }
        }
    }

    /**
     * Forwards each callback to the BrowserView method of the same name, passing the field webView
     * rather than the callback's view argument.
     */
    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            return shouldOverrideUrl(webView, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            BrowserView.this.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            BrowserView.this.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            BrowserView.this.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            // Only records the scale. Nothing else in this class changes because of it.
            pageScale = newScale;
        }
    }

    /**
     * Calls the platform default first, then forwards progress and title to the optional chrome
     * callback.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            BrowserView.this.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            BrowserView.this.onReceivedTitle(webView, title);
        }
    }
}
