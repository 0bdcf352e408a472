/*
 * Hosts a web page in an activity with an action bar. Static launchers put url, title, a login
 * flag and a scroll mode into Intent extras. onCreate reads these extras before super.onCreate, so
 * the login requirement and the hover, fullscreen action bar are set before the base activity
 * builds itself. handleOnCreate then inflates the layout, wires the BrowserView's clients, scroll
 * listener and the "app" JavaScript object, runs subclass hooks, and loads the first URL. Page
 * callbacks can fill an empty action bar title and fade the action bar on scroll, and the
 * lifecycle methods pause, resume and destroy the web view.
 */
package com.melnetro.android.core.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarAlphaScrollHandler;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.AppState;
import com.melnetro.android.core.browser.helper.ActivityStackTrimmer;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.core.browser.webcallback.WebChromeCallback;
import com.melnetro.android.core.browser.webcallback.WebViewClientCallback;
import com.melnetro.android.core.browser.webkit.BaseWebView;
import com.melnetro.android.core.browser.webkit.ScrollChangedListener;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.utils.APIUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.StringUtils;

import org.json.JSONObject;

public class BrowserActivity extends ActionBarActivity {
	private static final boolean DEBUG = AppConfig.DEBUG;
	private FrameLayout mBottomViewContainer;
	private FrameLayout mTopViewContainer;
	private BrowserView mBrowserView;
	private String mInitUrl;
	private String mTitle;
    private int mScrollMode;
	/**
	 * Sends web view scrolls to the public onScrollChanged, so a subclass override sees them; in
	 * hover mode this is what drives the action bar alpha.
	 */
	private ScrollChangedListener mScrollChangedListener = new ScrollChangedListener() {
		@Override
		public void onScrollChanged(BaseWebView view, int l, int t, int oldl, int oldt) {
		    BrowserActivity.this.onScrollChanged(view, l, t, oldl, oldt);
		}
	};
	/**
	 * When true, updateTitle may copy a page title into the action bar, but only while the bar's
	 * title is empty.
	 */
	private boolean mAutoSetTitleFromWeb = true;
    /**
     * Read from "extra_check_login"; applyHoverMode forces it to false for any non-zero scroll
     * mode.
     */
    private boolean mCheckLogin = false;
    /**
     * When false, each page start dismisses the loading view again, not just the one showing when
     * the flag changed.
     */
    private boolean mLoadingViewEnabled = true;

	/**
	 * 启动一个WebView的Activity，为外部调用，
	 * 只传入url即可，界面比较固定，不应の外部控制，改变。
	 * @param context
	 * @param initUrl
	 */
	public static void startBrowser(final Context context, final String initUrl) {
		startBrowserWithTitle(context, initUrl, null);
	}

    /**
     * 启动一个WebView的Activity，为外部调用，
     * 只传入url即可，界面比较固定，不应の外部控制，改变。
     * @param context
     * @param initUrl
     * @param title 指定标题
     */
	public static void startBrowserWithTitle(final Context context, final String initUrl, final String title) {
	    // Always opens the base class with the login flag off.
	    launch(context, BrowserActivity.class, initUrl, title, false);
	}

    /**
     * 启动WebView的Activity。
     *
     * @param context
     * @param activityClass
     * @param initUrl
     * @param title
     * @param isCheckLogin
     */
    public static void launch(final Context context, final Class<? extends BrowserActivity> activityClass,
                                 final String initUrl, final String title, final boolean isCheckLogin) {
        // The login flag is carried in the params' fullscreen field and comes out as the
        // "extra_check_login" extra, so launch(..., true) sets that extra to true.
        BrowserParams params = new BrowserParams();
        params.setTitle(title)
                .setUrl(initUrl)
                .setActivityClass(activityClass)
                .setFullscreen(isCheckLogin);
        launchWithParams(context, params);
    }

    public static void open(Activity activity, Class<? extends BrowserActivity> activityClass,
                            String initUrl, String title, boolean isCheckLogin) {
        launch(activity, activityClass, initUrl, title, isCheckLogin);
    }

    public static void start(Activity activity, Class<? extends BrowserActivity> activityClass,
                             String initUrl, String title, boolean isCheckLogin) {
        launch(activity, activityClass, initUrl, title, isCheckLogin);
    }

    public static void openUrl(Context context, String initUrl) {
        startBrowser(context, initUrl);
    }

    /**
     * 启动WebView的Activity。
     *
     * @param context
     * @param params
     */
    public static void launchWithParams(final Context context, @NonNull final BrowserParams params) {
        // These extra keys must match the ones readIntentParams reads. getFlags becomes the scroll
        // mode: 0 is normal, 1 is hover with white icons, and any other non-zero value is hover
        // without them.
        final Intent intent = new Intent(context, params.getActivityClass());
        intent.putExtra("url", params.getUrl());
        intent.putExtra("title", params.getTitle());
        intent.putExtra("extra_check_login", params.isFullscreen());
        intent.putExtra("scrollMode", params.getFlags());
        ActivityUtils.startActivitySafely(context, intent);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reading the intent and applying hover mode come before super.onCreate, so the base
        // activity is created with the final login flag, action bar mode and fullscreen state. For
        // example, scrollMode 2 with extra_check_login true ends with the login check off.
        readIntentParams();
        applyHoverMode();
        setHasNeedLogin(mCheckLogin);
        super.onCreate(savedInstanceState);
        ActivityStackTrimmer.trimBrowserStack(this);
    }

    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();
        initContent();
    }

    protected void initContent() {
        setContentView(getLayoutId());

        setActionBarTitle("");

        initView();

        // 开启web debug
        enableDebugIfSupported();
    }

    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    /**
     * 读取Intent的数据，如果Url为空，读取传入的值
     */
    private void readIntentParams() {
        Intent intent = getIntent();

        // The intent's url is used only while mInitUrl is still null; onNewIntent clears it before
        // calling here so the new url wins.
        mInitUrl = resolveInitUrl();
        mTitle        = intent.getStringExtra("title");
        mCheckLogin   = intent.getBooleanExtra("extra_check_login", false);
        mScrollMode   = intent.getIntExtra("scrollMode", 0);
    }

    private void applyHoverMode() {
        // Clears the login flag in the field and in the intent extra, so a later readIntentParams
        // on this intent reads false as well.
        if (mScrollMode != 0) {
            getIntent().putExtra("extra_check_login", false);
            mCheckLogin = false;

            setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);

            setContentViewFullScreen(true);
        }
    }

    /**
     * Needs the action bar that super.onCreate builds, so it runs from initView rather than from
     * applyHoverMode.
     */
    private void initAlphaScrollHandler() {
        if (mScrollMode != 0) {
            ActionBarAlphaScrollHandler scrollHandler = getBdActionBar().getAlphaScrollHandler();
            scrollHandler.setAlphaTitleEnable(true);
            scrollHandler.setScrollEnable(true);

            if (mScrollMode == 1) {
                scrollHandler.setWhiteIconMode();
            }

            //初始状态
            scrollHandler.onScroll(0);
        }
    }

    /**
     * Runs on every vertical scroll in any mode; scrolling was enabled on the handler only in
     * hover mode.
     */
    private void updateAlphaOnScroll(int t) {
        getBdActionBar().getAlphaScrollHandler().onScroll(t);
    }

    /** Loads the first page; a subclass may first change it with setUrl. */
    protected void loadInitialUrl() {
        loadUrl(mInitUrl);
    }

    protected void setUrl(String url) {
        mInitUrl = url;
    }

    /**
     * 普通加载一个Url使用
     */
    protected String resolveInitUrl() {
        Intent intent = getIntent();

        // 获得的Url为null，使用外部传入的url
        final String Url = StringUtils.optVal(mInitUrl, intent.getStringExtra("url"));

        if (DEBUG) {
            LogUtils.d("BrowserActivity", "  BrowserActivity,   get Web Url From Intent, url = " + Url);
        }

        return Url;
    }

	private void initView() {
		// A null or empty title becomes "", which lets updateTitle fill it from the page later.
		final String title = TextUtils.isEmpty(mTitle) ? "" : mTitle;
		setActionBarTitle(title);

        initAlphaScrollHandler();

        mBottomViewContainer = (FrameLayout) findViewById(R.id.bottom_view_container);
        mTopViewContainer    = (FrameLayout) findViewById(R.id.top_view_container);
        mBrowserView         = (BrowserView)findViewById(R.id.browser_view);
		// Order matters: the clients, scroll listener, "app" interface, setupBottomView and
		// initBrowser are all in place before loadInitialUrl issues the first request.
		// onLoadWithConfig then gets an empty JSONObject.
		mBrowserView.setWebViewClient(new WebViewClientImpl());
		mBrowserView.setWebChromeClient(new WebChromeClientImpl());
		mBrowserView.setOnScrollChangedListener(mScrollChangedListener);
		addJsAbility();
		setupBottomView();
		initBrowser();
		loadInitialUrl();
		onLoadWithConfig(new JSONObject());
	}

    /**
     * 标题栏悬浮在网页之上，需在 onCreate 之前调用
     */
    protected void setTitleBarOverlay(boolean overlay) {
        // Only true has an effect; false does not undo an earlier hover setting.
        if (overlay) {
            setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
            setContentViewFullScreen(true);
        }
    }

    /**
     * 初始地址开始加载后的回调
     */
    protected void onLoadWithConfig(JSONObject config) {
    }

    /**
     * 添加底部view的时机，底部容器见 getBottomContainer
     */
    protected void setupBottomView() {
    }

    protected FrameLayout getBottomContainer() {
        return mBottomViewContainer;
    }

    // Browser set-up hook, the web-title flag and the bottom view.
    /** Called once the browser view is set up, before the first page loads. */
    protected void initBrowser() {
    }

    /** Whether the page's own title may fill an empty action bar title. */
    protected void setBrowserFlag(boolean autoSetTitleFromWeb) {
        mAutoSetTitleFromWeb = autoSetTitleFromWeb;
    }

    /** Puts the view in the bottom container, with the shadow above it, and shows the container. */
    protected void setBottomView(View view) {
        // addBottomView leaves the container's visibility alone, so this variant is the one that
        // also shows it; the shadow is always turned on.
        addBottomView(view, true);
        if (mBottomViewContainer != null) {
            mBottomViewContainer.setVisibility(View.VISIBLE);
        }
    }

    public void reload() {
        if (mBrowserView != null) {
            mBrowserView.reload();
        }
    }

    public boolean canGoBack() {
        // Returns false until the browser view exists.
        return mBrowserView != null && mBrowserView.canGoBack();
    }

    public boolean goBack() {
        return mBrowserView != null && mBrowserView.goBack();
    }

    protected void onPageStarted(String url) {
    }

    protected void onPageFinished(String url) {
    }

    protected void enableDebugIfSupported() {
        // Turns on only from KitKat up and when AppState.sEnabled is set. initContent calls this
        // after initView, so mBrowserView already exists.
        if (APIUtils.hasKitKat() && AppState.sEnabled) {
            setDebugable(true);
        }
    }


	/**
	 * 设置底部view和webView之间的阴影是否可见，阴影在webView和底部view之间
	 * @param visible 是否可见
	 */
	public void setBottomViewShadowVisible(boolean visible){
		findViewById(R.id.bottom_shadow).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

    /**
     * 添加底部view，并设置阴影的可见性
     *
     * @param view
     * @param isShowShadow 底部view和webView之间添加一个阴影
     */
	protected void addBottomView(View view, boolean isShowShadow) {
		final FrameLayout container = mBottomViewContainer;
        if (view != null && container != null) {

            // Detaches the view first, because Android's addView throws IllegalStateException for
            // a view that still has a parent.
            final ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }

            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (lp != null) {
                height = lp.height;
            }
            // A view that asked for MATCH_PARENT height is shrunk to WRAP_CONTENT, so it cannot
            // fill the container. A height of 120 px stays 120, and a view with no layout params
            // wraps; width is always MATCH_PARENT.
            if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);

            container.addView(view, flp);
        }

		// Shadow visibility is set even when the view or the container is null.
		setBottomViewShadowVisible(isShowShadow);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that getIntent in readIntentParams and resolveInitUrl returns the
        // new extras rather than the launch intent.
        setIntent(intent);
        // The new intent's url replaces the page loaded before.
        mInitUrl = null;
        readIntentParams();
        loadInitialUrl();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (null != mBrowserView) {
        	mBrowserView.pause();
        }
    }

    @Override
	protected void onResume() {
		super.onResume();

        if (null != mBrowserView) {
			mBrowserView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

        if (mBrowserView != null) {
			// Removes the same "app" name that addJavascriptInterface registered, before the view
			// is destroyed.
			mBrowserView.removeJavascriptInterface("app");
			mBrowserView.destroy();
        }
	}

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);

        // The menu item's jump url is passed as the js method, with null params.
        if (!TextUtils.isEmpty(item.getJumpUrl())) {
            loadJavascript(item.getJumpUrl(), null);
        }
    }

    @Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (keyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private boolean keyUp(int keyCode, KeyEvent event) {
	    // The browser view gets the first chance at the key; a true return consumes it, and
	    // otherwise the activity's default handling runs.
	    return  (mBrowserView != null && mBrowserView.onKeyUp(keyCode, event));
	}

	private void addJsAbility() {
        WebBaseJavascriptObject jsObject = createDefaultJsObject();

		// A subclass returning null fails fast during onCreate instead of leaving the page without
		// its "app" object.
		if (jsObject == null) {
			throw new IllegalArgumentException("createDefaultJsObject Can not be null !");
		}
		
		// Page scripts reach this object as the global "app".
		mBrowserView.addJavascriptInterface(jsObject, "app");
		onAddJsAbility(mBrowserView);
	}
	
	protected void onAddJsAbility(BrowserView browserView) {
	    //some custom interface
	}

	protected WebBaseJavascriptObject createDefaultJsObject() {
		return new WebBaseJavascriptObjectWrapper(BrowserActivity.this);
	}
	
    private class WebViewClientImpl extends WebViewClientCallback {
		@Override
		public void onPageStarted(BaseWebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			BrowserActivity.this.onPageStarted(url);
			// Because setLoadingViewEnabled(false) dismisses only what is showing at that moment,
			// each new page start dismisses it again.
			if (!mLoadingViewEnabled && mBrowserView != null) {
				mBrowserView.dismissLoadingView();
			}

			if (DEBUG) {
				LogUtils.d("BrowserActivity","  BrowserActivity,   onPageStarted() = " + url);
			}
		}

        @Override
        public void onPageFinished(BaseWebView view, String url) {
            super.onPageFinished(view, url);

            // Offers the finished page's title to updateTitle, which ignores it if the action bar
            // already has a title.
            if (mBrowserView != null) {
                updateTitle(mBrowserView.getTitle());
            }

            if (DEBUG) {
                LogUtils.d("BrowserActivity", "  BrowserActivity,   onPageFinished()  url = " + url);
                LogUtils.d("BrowserActivity", "  BrowserActivity,   update title = " + mBrowserView.getTitle());
            }

            // Both overridable hooks run, the one with the view first and then the url-only one.
            BrowserActivity.this.onPageFinished(view, url);
            BrowserActivity.this.onPageFinished(url);
        }
    }
    
    private class WebChromeClientImpl extends WebChromeCallback {

        @Override
        public void onReceivedTitle(BaseWebView view, String title) {
            super.onReceivedTitle(view, title);

            updateTitle(title);

            if (DEBUG) {
                LogUtils.d("BrowserActivity", "  BrowserActivity,   onReceivedTitle()  title = " + title);
            }
        }
    }
    
    /**
     * 是否网页的title置到activity的标题上
     */
    private void updateTitle(String title){
    	// For example, a launch with title "Help" keeps "Help" and ignores page titles. A launch
    	// with no title takes the first non-empty title received and keeps it, since the bar is no
    	// longer empty.
    	if (mAutoSetTitleFromWeb && getBdActionBar() != null && TextUtils.isEmpty(getBdActionBar().getTitle())) {
    		setActionBarTitle(title);
    	}
    }

    /**
     * 扩展的js对象，与Js方法列表一一对应
     * @see WebBaseJavascriptObject
     */
    public static class WebBaseJavascriptObjectWrapper extends WebBaseJavascriptObject {
        private final BrowserActivity mBrowserActivity;

        public WebBaseJavascriptObjectWrapper(BrowserActivity browserActivity) {
            mBrowserActivity = browserActivity;
        }

        @Override
        @JavascriptInterface
        public String onPageLoadSuccess(final String jsonString) {
            if (mBrowserActivity != null) {
                // JavascriptInterface methods run on a WebView background thread, so the activity
                // callback is posted to the UI thread. The value returned to the page comes from
                // super at once, before the posted callback runs.
                mBrowserActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBrowserActivity.onPageLoadSuccess(jsonString);
                    }
                });
            }

            return super.onPageLoadSuccess(jsonString);
        }

        @Override
        @JavascriptInterface
        public String showErrorPage(final String jsonString) {
            if (mBrowserActivity != null) {
                mBrowserActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBrowserActivity.onShowErrorPage(jsonString);
                    }
                });
            }

            return super.showErrorPage(jsonString);
        }

        @Override
        @JavascriptInterface
        protected boolean handleNeedLogin(final JSONObject params) {
            if (mBrowserActivity != null) {
                mBrowserActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBrowserActivity.onHandleNeedLogin(params);
                    }
                });
            }

            // Returns true to the page at once without calling super; onHandleNeedLogin runs later
            // on the UI thread.
            return true;
        }
    }

    /**
     * 获取当前页面的Url，没有WebView时返回空串
     */
    public String getUrl() {
        if (mBrowserView != null) {
            return mBrowserView.getUrl();
        }
        return "";
    }

    /**
     * 加载Url
     */
    public void loadUrl(final String url) {
        if (DEBUG) {
            LogUtils.i("BrowserActivity", "  BrowserActivity,   loadUrl(), url= " + url);
        }

        if (mBrowserView != null) {
            mBrowserView.loadUrl(url);
        }
    }


    /**
     * Takes a method name and a params string for BrowserView to combine; the one-argument
     * overload takes a complete script instead.
     */
    public void loadJavascript(final String jsMethod, final String params) {
        if (DEBUG) {
            LogUtils.i("BrowserActivity", "  BrowserActivity,   loadJavascript(), jsMethod= " + jsMethod + ",params=" + params);
        }

        if (mBrowserView != null) {
            mBrowserView.loadJavascript(jsMethod,params);
        }
    }

    public void onScrollChanged(BaseWebView webView, int l, int t, int oldl, int oldt) {
        if (DEBUG) {
            LogUtils.d("BrowserActivity",  "  BrowserActivity,   onScrollChanged(),  x = " + l + ", y = " + t + ", oldx = " + oldl + ", oldy = "  +oldt);
        }

        // Only the vertical offset t feeds the alpha handler; the horizontal values are only
        // logged.
        updateAlphaOnScroll(t);
    }

    /**
     * 页面加载完成时的回调方法
     */
    protected void onPageFinished(BaseWebView view, String url) {
        if (DEBUG) {
            LogUtils.d("BrowserActivity",  "  BrowserActivity,   onPageFinished(),  url = " + url);
        }
    }


    protected void onPageLoadSuccess(String jsonString) {
        if (DEBUG) {
            LogUtils.d("BrowserActivity",  "  BrowserActivity,   onPageLoadSuccess(),  jsonString = " + jsonString);
        }
    }

    protected void onShowErrorPage(String jsonString) {
        if (DEBUG) {
            LogUtils.d("BrowserActivity",  "  BrowserActivity,   onShowErrorPage(),  jsonString = " + jsonString);
        }
    }
    protected void onHandleNeedLogin(JSONObject params) {
        if (DEBUG) {
            LogUtils.d("BrowserActivity",  "  BrowserActivity,   onHandleNeedLogin(),  params = " + params);
        }
    }

    /**
     * 是否开启在线调试的功能
     */
    public void setDebugable(boolean enable) {
        if (mBrowserView != null) {
            mBrowserView.setDebugable(enable);
        }
    }

    protected BrowserView getBrowserView() {
        return mBrowserView;
    }

    // ---- comment area: bottom views and scripts of the comment pages, the reader's recommendation page ----

    /**
     * 添加底部view，并显示底部view和webView之间的阴影
     */
    protected void addBottomView(View view) {
        addBottomView(view, true);
    }

    /**
     * 将底部view从容器中移除，阴影保持不变
     */
    protected void removeBottomView(View view) {
        // Removes the view from whatever parent holds it, not only the bottom container; the
        // container stays visible even if it ends up empty.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * 执行一段完整的js（如 javascript:fn({...})）
     */
    public void loadJavascript(final String javascript) {
        if (mBrowserView != null) {
            mBrowserView.loadJavascript(javascript);
        }
    }

    /**
     * 在网页上方放入页面自己的view（顶部容器），view中的id在此之后可以查找
     */
    protected void setBrowserContentView(View view) {
        // Adds to the top container with full width and wrapped height; unlike setBottomView,
        // container visibility is not changed here.
        final FrameLayout container = mTopViewContainer;
        if (view != null && container != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    protected void setBrowserNightMode(boolean nightMode) {
        if (mBrowserView != null) {
            mBrowserView.setNightMode(nightMode);
        }
    }

    /**
     * false: 网页加载时不显示loading（已显示的随即关闭）
     */
    protected void setLoadingViewEnabled(boolean enabled) {
        mLoadingViewEnabled = enabled;
        // Disabling also dismisses a loading view that is already showing; enabling shows nothing
        // by itself.
        if (!enabled && mBrowserView != null) {
            mBrowserView.dismissLoadingView();
        }
    }
}
