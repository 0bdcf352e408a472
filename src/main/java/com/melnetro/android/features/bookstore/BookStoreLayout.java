/*
 * Hosts the book store web page in a BrowserView with a search bar laid over its top edge, and
 * lets the page drive that bar through a script bridge. An "open" call with mode 1 and a positive
 * offsetHeight makes the bar follow the page's vertical scroll. A "close" call detaches it again.
 * The bridge runs off the UI thread, so each bar change is posted back to the UI thread. The owner
 * must call onDestroy to release the browser view.
 */
package com.melnetro.android.features.bookstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.StatusBarHelper;
import com.melnetro.android.app.urls.CommentPageUrls;
import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.core.browser.js.JsResultBuilder;
import com.melnetro.android.core.browser.js.JsParams;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.core.browser.webkit.BaseWebView;
import com.melnetro.android.core.browser.webkit.ScrollChangedListener;
import com.melnetro.android.features.search.BookSearchActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

import org.json.JSONObject;

public class BookStoreLayout extends RelativeLayout {
    private BrowserView mBrowserView;
    private BookStoreTopView topView;


    public BookStoreLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout as children, which the findViewById
        // calls below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_store_layout, this);

        mBrowserView = (BrowserView) findViewById(R.id.home_store_webview);
        topView = (BookStoreTopView) findViewById(R.id.home_store_topview);

        // Top padding equal to the status bar height keeps the bar's content out of the status bar
        // area.
        int statusBarHeight = StatusBarHelper.getStatusBarHeight();
        topView.setPadding(0, statusBarHeight, 0, 0);
        // A tap anywhere on the bar opens book search rather than acting on the page.
        topView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openSearch();
            }
        });

        // The page reaches this object as window.melnetro; controlTitleBarAction is called by name
        // from script, so renaming either breaks the page silently.
        mBrowserView.addJavascriptInterface(new HomeStoreJavascript(), "melnetro");
        // The URL is loaded only after the interface is registered, because an added interface
        // becomes visible to the page on the next load.
        mBrowserView.loadUrl(CommentPageUrls.getBookStoreUrl());
    }

    private void openSearch() {
        BookSearchActivity.open(getContext(), null, "store");
    }

    /**
     * Nothing else here destroys the web view, so skipping this call leaves it alive.
     */
    public void onDestroy() {
        if (mBrowserView != null) {
            mBrowserView.destroy();
        }
    }

    private void openTopView(final int offsetHeight) {
        if (AppConfig.DEBUG) {
            LogUtils.i("BookStoreLayout", "BookStoreLayout.openTopViewAction: offsetHeight=" + offsetHeight);
        }

        // JavascriptInterface methods are called on a background thread, so the view work is
        // posted to the UI thread.
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topView.open(offsetHeight);
                // This replaces any earlier listener, so each scroll y is passed straight to the
                // bar as its offset from the top.
                mBrowserView.setOnScrollChangedListener(new ScrollChangedListener() {
                    @Override
                    public void onScrollChanged(BaseWebView view, int x, int y, int oldX, int oldY) {
                        topView.setScrollTopOffset(y);
                    }
                });
            }
        });
    }

    private void closeTopView() {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topView.close();
                // Removing the listener stops scroll updates; the bar also ignores offsets once it
                // is closed.
                mBrowserView.setOnScrollChangedListener(null);
            }
        });
    }

    private class HomeStoreJavascript extends WebBaseJavascriptObject {

        @JavascriptInterface
        public String controlTitleBarAction(String params) {
            if (AppConfig.DEBUG) {
                LogUtils.i("HomeStoreJavascript", "HomeStoreJavascript.controlTitleBarAction:" + params);
            }

            boolean result = true;
            JsParams reader = new JsParams(params);
            String action = reader.getString("action");
            if ("open".equals(action)) {
                int mode = reader.getInt("mode");
                if (1 == mode) {
                    JSONObject config = reader.getJSONObject("config");
                    if (config != null) {
                        // optInt yields 0 when the key is missing or not numeric, which lands in
                        // the false branch below.
                        int offsetHeight = config.optInt("offsetHeight");
                        if (offsetHeight > 0) {// 仅当为有效值时打开
                            openTopView(offsetHeight);
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else if ("close".equals(action)) {
                closeTopView();
            } else {
                result = false;
            }

            return new JsResultBuilder().buildResult(result);
        }

    }

}
