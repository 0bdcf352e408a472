/*
 * A screen that hosts a BrowserView between a top and a bottom view container, routes its page,
 * title and scroll callbacks to overridable hooks, and passes the screen's pause, resume and
 * destroy on to the WebView. onCreateView inflates the layout and then runs initView. initView
 * finds the containers, installs the clients and the scroll listener, registers the JavaScript
 * object under "app", and only then loads the initial URL. Calls from page script arrive through
 * the wrapper object, which posts them to the UI thread before reaching onPageLoadSuccess,
 * onShowErrorPage or onHandleNeedLogin. A web page title reaches the action bar only while auto
 * titling is on and the bar has no title yet.
 */
package com.melnetro.android.core.browser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.core.browser.webcallback.WebChromeCallback;
import com.melnetro.android.core.browser.webcallback.WebViewClientCallback;
import com.melnetro.android.core.browser.webkit.BaseWebView;
import com.melnetro.android.core.browser.webkit.ScrollChangedListener;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

import org.json.JSONObject;

/**
 * For develop webview,here uses jsInterface and implements a lot of things,also contains webview's whole lifecycle.
 *
 * 为开发Web页面定义的，内部实现了jsInterface和其他有关welview的操作.同时WebState中作为Web的容器，接管了WebView的生命周期。
 *
 *
 */
public class BrowserState extends ActionBarState {

    private static final String TAG = "BrowserState";
    /**
     * Copied from AppConfig once at class load; it gates every log call in this class.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    private View mRootView;

    private BrowserView mBrowserView;

    private String mTitle;
    /**
     * Loaded once, at the end of initView; with the no-argument constructor it stays null and is
     * still passed to loadUrl.
     */
    private String mInitUrl;

    private FrameLayout mBottomViewContainer;

    private FrameLayout mTopViewContainer;

    /**
     * Read only in updateTitle, so changing it after a page has loaded affects only later titles.
     */
    private boolean mAutoSetTitleFromWeb = true; // 自动设置标题

    public BrowserState() {
        super();
    }

    /**
     * The title is applied in initView only if it is non-empty.
     */
    public BrowserState(String title, String url) {
        this.mTitle = title;
        this.mInitUrl = url;
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root attributes of the layout are not resolved
        // against viewGroup.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_browser, null);
        // initView must follow the inflation, because it looks up children of mRootView.
        initView();
        return mRootView;
    }

    private void initView() {
        if (!TextUtils.isEmpty(mTitle)) {
            setActionBarTitle(mTitle);
        }
        mBottomViewContainer = (FrameLayout) mRootView.findViewById(R.id.bottom_view_container);
        mTopViewContainer = (FrameLayout) mRootView.findViewById(R.id.top_view_container);

        mBrowserView = (BrowserView) mRootView.findViewById(R.id.browser_view);

        // Clients, listener and the "app" interface are all attached before loadUrl, so the first
        // page's start, title and finish callbacks are seen and its script can already reach the
        // app object.
        mBrowserView.setWebViewClient(new PageLoadClient());
        mBrowserView.setWebChromeClient(new TitleChromeClient());
        mBrowserView.setOnScrollChangedListener(mScrollChangedListener);
        //添加js能力
        addJsAbility();

        //加载
        loadUrl(mInitUrl);
    }

    public void setAutoSetTitleFromWeb(boolean auto) {
        this.mAutoSetTitleFromWeb = auto;
    }

    /**
     * add view into bottom container.
     * 为底层容器添加子view,默认显示borderTop.
     *
     * @param view 需要增加进去的view.
     */
    protected void addBottomView(View view) {
        addBottomView(view, true);
    }

    /**
     * add view into bottom container.
     * 为底层容器添加子view，是否显示borderTop.
     *
     * @param view 需要增加进去的view.
     * @param showBorderTop 是否显示borderTop.
     */
    protected void addBottomView(View view, boolean showBorderTop) {
        // The view is detached from any current parent first, because a view with a parent cannot
        // be added again.
        FrameLayout container = mBottomViewContainer;
        if (view != null && container != null) {
            if (view.getParent() != null) {
                ViewGroup pvg = (ViewGroup) view.getParent();
                pvg.removeView(view);
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The view keeps its own height unless that height is MATCH_PARENT, which becomes
            // WRAP_CONTENT; the width is always MATCH_PARENT. For example, a height of 120 stays
            // 120, and no layout params gives WRAP_CONTENT.
            int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Views added this way stack on top of each other in the FrameLayout; nothing removes
            // earlier ones.
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        // The shadow is toggled even when the view or the container is null.
        setBottomViewShadowVisible(showBorderTop);
    }

    /**
     * remove the bottom view from container.
     * 将设置的底层view重容器中移除.
     *
     * @param view 需要移除的view.
     */
    protected void removeBottomView(View view) {
        // Removes the view from whatever parent it has, not only from the bottom container.
        if (view != null && view.getParent() != null) {
            ViewGroup pvg = (ViewGroup) view.getParent();
            pvg.removeView(view);
        }
    }

    /**
     * 控把制底部的阴影显示和隐藏
     * @param show
     */
    public void setBottomViewShadowVisible(boolean show) {
        // The shadow is looked up in mRootView on every call, so this needs onCreateView to have
        // run.
        View view = mRootView.findViewById(R.id.bottom_shadow);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * get bottom container.
     * 获取容器.
     *
     * @return 返回FrameLayout类型的容器.
     */
    protected FrameLayout getBottomViewContainer() {
        return mBottomViewContainer;
    }

    protected FrameLayout getTopViewContainer() {
        return mTopViewContainer;
    }

    /**
     * Same as removeBottomView: detaches the view from any parent.
     */
    protected void removeTopView(View view) {
        if (view != null && view.getParent() != null) {
            ViewGroup pvg = (ViewGroup) view.getParent();
            pvg.removeView(view);
        }
    }

    /**
     * Same sizing rules as addBottomView, but the bottom shadow is left untouched.
     */
    protected void addTopView(View view) {
        FrameLayout container = mTopViewContainer;
        if (view != null && container != null) {
            if (view.getParent() != null) {
                ViewGroup pvg = (ViewGroup) view.getParent();
                pvg.removeView(view);
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int height = params != null ? params.height: ViewGroup.LayoutParams.WRAP_CONTENT;
            if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

    }

    /**
     * load url,browser loads the url
     * @param url
     */
    public void loadUrl(String url) {

        if (DEBUG) {
            LogUtils.i(TAG, "  BrowserState,   loadUrl(), url= " + url);
        }

        // A URL passed before the view exists is dropped without being queued.
        if (mBrowserView != null) {
            mBrowserView.loadUrl(url);
        }

    }

    protected BrowserView getBrowserView() {
        return mBrowserView;
    }

    /**
     * 更新标题
     * @param newTitle
     */
    private void updateTitle(String newTitle) {
        // Web titles fill only an empty action bar title, so an explicit title or the first web
        // title received is not replaced by later ones.
        if (mAutoSetTitleFromWeb && getBdActionBar() != null && TextUtils.isEmpty(getBdActionBar().getTitle())) {
            setActionBarTitle(newTitle);
        }
    }

    private class TitleChromeClient extends WebChromeCallback {

        @Override
        public void onReceivedTitle(BaseWebView webView, String title) {
            super.onReceivedTitle(webView, title);

            // Each received title goes through updateTitle's conditions before it reaches the
            // action bar.
            updateTitle(title);

            if (DEBUG) LogUtils.d(TAG, "  BrowserState,   onReceivedTitle()  title = " + title);

        }

    }

    private class PageLoadClient extends WebViewClientCallback {

        @Override
        public void onPageStarted(BaseWebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);

            if (DEBUG) LogUtils.d(TAG, "  BrowserState,   onPageStarted() = " + url);

        }

        @Override
        public void onPageFinished(BaseWebView baseWebView, String url) {
            super.onPageFinished(baseWebView, url);

            // When the page finishes, its final title gets another pass through updateTitle, then
            // the onPageFinished hook runs.
            if (mBrowserView != null) {
                updateTitle(mBrowserView.getTitle());
            }

            if (DEBUG) {
                LogUtils.d(TAG, "  BrowserState,   onPageFinished()  url = " + url);
                LogUtils.d(TAG, "  BrowserState,   update title = " + mBrowserView.getTitle());
            }

            //回调
            BrowserState.this.onPageFinished(baseWebView, url);

        }

    }

    /**
     * Built by a field initializer at construction, so it already exists when initView registers
     * it; it only forwards to the overridable onScrollChanged.
     */
    private ScrollChangedListener mScrollChangedListener = new ScrollChangedListener() {
        @Override
        public void onScrollChanged(BaseWebView webView, int newX, int newY, int oldX, int oldY) {
            BrowserState.this.onScrollChanged(webView, newX, newY, oldX, oldY);
        }
    };

    /**
     * 当WebView的滚动位置变化的时候，回调该方法.
     * @param newX WebView当前的X
     * @param newY WebView当前的Y
     * @param oldX WebView旧的X
     * @param oldY WebView旧的Y
     */
    protected void onScrollChanged(BaseWebView webView, int newX, int newY, int oldX, int oldY) {

        // The default implementation only logs; subclasses override it to react to scrolling.
        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserState,   onScrollChanged()," +
                    "  x = " + newX + ", y = " + newY
                    + ", oldx = " + oldX + ", oldy = " + oldY);
        }
    }

    /* *
     * 网页加载完成回调方法.
     * @param webView
     * @param url 当前页面的URL.
     * */
    protected void onPageFinished(BaseWebView webView, String url) {

        // Called after the title update in PageLoadClient; the default only logs.
        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserState,   onPageFinished(),  url = " + url);
        }

    }

    /**
     * 页面加载成功，由Web调用.
     * @param jsonString Web回调的一组参数.
     */
    protected void onPageLoadSuccess(String jsonString) {

        // Reached on the UI thread through the wrapper's posted runnable, not directly from the
        // page.
        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserState,   onPageLoadSuccess(),  jsonString = " + jsonString);
        }

    }

    /**
     * Web 回调，显示错误页面.
     * @param jsonString Web回调的一组参数.
     */
    protected void onShowErrorPage(String jsonString) {

        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserState,   onShowErrorPage(),  jsonString = " + jsonString);
        }

    }

    /**
     * Web 回调，处理用户登录.
     * @param params Web回调的一组参数,JSONObject类型.
     */
    protected void onHandleNeedLogin(JSONObject params) {

        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserState,   onHandleNeedLogin(),  params = " + params);
        }

    }

    private void addJsAbility() {
        // A subclass that returns null from createDefaultJsObject makes view creation throw here.
        WebBaseJavascriptObject jsObject = createDefaultJsObject();
        if (jsObject == null) {
            throw new IllegalArgumentException("createDefaultJsObject Can not be null !");
        }
        // The name "app" is also the one removed in onDestroy; both must change together.
        mBrowserView.addJavascriptInterface(jsObject, "app");
        // Runs after "app" is registered, so subclasses can add further interfaces to the same
        // view.
        onAddJsAbility(mBrowserView);
    }

    protected void onAddJsAbility(BrowserView browserView) {

    }

    protected WebBaseJavascriptObject createDefaultJsObject() {
        // Override to supply another bridge object; it must not be null.
        return new WebBaseJavascriptObjectWrapper(this);
    }

    public static class WebBaseJavascriptObjectWrapper extends WebBaseJavascriptObject {

        /**
         * Every bridge callback is forwarded to this state on the UI thread.
         */
        private final BrowserState mBrowserState;

        public WebBaseJavascriptObjectWrapper(BrowserState browserState) {
            super();
            mBrowserState = browserState;
        }

        @JavascriptInterface
        @Override
        public String onPageLoadSuccess(final String jsonString) {
            // Bridge methods are invoked off the UI thread, so the hook is posted. The value
            // returned comes from the base class right away and does not wait for the posted hook.
            Utility.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mBrowserState != null) {
                        mBrowserState.onPageLoadSuccess(jsonString);
                    }
                }
            });
            return super.onPageLoadSuccess(jsonString);
        }

        @JavascriptInterface
        @Override
        public String showErrorPage(final String jsonString) {
            Utility.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mBrowserState != null) {
                        mBrowserState.onShowErrorPage(jsonString);
                    }
                }
            });
            // As with onPageLoadSuccess, the hook runs later on the UI thread while the base
            // result returns at once.
            return super.showErrorPage(jsonString);
        }

        @JavascriptInterface
        @Override
        protected boolean handleNeedLogin(final JSONObject params) {
            Utility.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mBrowserState != null) {
                        mBrowserState.onHandleNeedLogin(params);
                    }
                }
            });
            // Returns true without calling the base implementation; the login hook runs later on
            // the UI thread.
            return true;
        }

    }

    /*
    * 使用webBrowswer,需要接管webView的生命周期
    * */
    @Override
    public void onPause() {

        // The screen's pause is passed on to the WebView after the base class has handled it.
        super.onPause();
        if (mBrowserView != null) {
            mBrowserView.pause();
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        if (mBrowserView != null) {
            mBrowserView.resume();
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mBrowserView != null) {
            // The interface is detached before the view is destroyed, using the same "app" name it
            // was registered under.
            mBrowserView.removeJavascriptInterface("app");
            mBrowserView.destroy();
        }

    }

    public String getUrl() {
        // An empty string, not null, is returned when there is no view.
        return mBrowserView != null ? mBrowserView.getUrl() : "";
    }

    public boolean canGoBack() {
        // False when there is no view, so back handling falls through to the caller.
        return mBrowserView != null ? mBrowserView.canGoBack() : false;
    }

    public boolean goBack() {
        // Returns whatever BrowserView.goBack reports, or false without a view.
        return mBrowserView != null ? mBrowserView.goBack() : false;
    }

    public void loadJavascript(String javaScript) {
        if (DEBUG) {
            LogUtils.i(TAG, "  BrowserState,   loadJavascript(), javascript= " + javaScript);
        }
        if (mBrowserView != null) {
            // The raw script is passed unchanged to BrowserView.
            mBrowserView.loadJavascript(javaScript);
        }
    }

    public void loadJavascript(String jsMethodName, String params) {

        if (DEBUG) {
            LogUtils.i(TAG, "  BrowserState,   loadJavascript(), jsMethod= " + jsMethodName + ",params=" + params);
        }

        if (mBrowserView != null) {
            // How the method name and params become a script call is left to BrowserView.
            mBrowserView.loadJavascript(jsMethodName, params);
        }

    }

    public void reload() {
        if (mBrowserView != null) {
            // Like the other delegating methods, this does nothing before the view exists.
            mBrowserView.reload();
        }
    }

    protected void scrollToTop() {
        if (mBrowserView != null) {
            mBrowserView.scrollToTop();
        }
    }

    public void setDebugable(boolean enable) {
        if (mBrowserView != null) {
            // Silently ignored if the view has not been created yet.
            mBrowserView.setDebugable(enable);
        }
    }

    public void setBrowserViewNightMode(boolean nightMode) {
        if (mBrowserView != null) {
            mBrowserView.setNightMode(nightMode);
        }
        // The shadow is recolored even without a browser view, but this lookup still needs the
        // inflated layout.
        View shadow = findViewById(R.id.bottom_shadow);
        shadow.setBackgroundColor(nightMode ? getResources().getColor(R.color.item_line_dark)
                : getResources().getColor(R.color.item_line_white));
    }

}
