/*
 * Applies a page-supplied title bar configuration to the host activity: visibility, title, an
 * optional hover-scroll mode and a right-hand menu. The constructor caches the activity's action
 * bar once, and applyActionBarConfig then runs the steps in order, with the menu and hover steps
 * working on that cached bar. In hover-scroll mode, a scroll listener installed on the browser
 * view feeds each vertical offset to the bar's alpha scroll handler, so the title and background
 * colors change with scrolling. The same listener also forwards each scroll event to a
 * BrowserActivity host.
 */
package com.melnetro.android.core.browser.js.actionbar;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.mivatec.feature.UiConstants;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarAlphaScrollHandler;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.core.browser.webkit.BaseWebView;
import com.melnetro.android.core.browser.webkit.ScrollChangedListener;
import com.melnetro.android.ui.menu.MenuItem;

import java.util.List;

import org.json.JSONObject;

/**
 * 根据网页传来的配置设置标题栏
 */
public class ActionBarBridge extends JsPluginBase {

    /**
     * Host activity; action bar features are used only when it is an ActionBarActivity.
     */
    private Activity mActivity;
    private BrowserView mBrowserView;
    /**
     * Cached at construction and left null when the activity is not an ActionBarActivity, in which
     * case the menu step does nothing.
     */
    private ActionBar actionBar;

    public ActionBarBridge(Activity activity, BrowserView browserView) {
        super();
        this.mActivity = activity;
        this.mBrowserView = browserView;
        ActionBarActivity actionBarActivity = getActionBarActivity();
        if (actionBarActivity != null) {
            actionBar = actionBarActivity.getBdActionBar();
        }
    }

    /**
     * Returns the activity cast to ActionBarActivity, or null when it is null or of another type.
     */
    private ActionBarActivity getActionBarActivity() {
        if (mActivity != null && mActivity instanceof ActionBarActivity) {
            return (ActionBarActivity) mActivity;
        }
        return null;
    }

    /**
     * Returns true only when data is non-null and the host is an ActionBarActivity; otherwise
     * nothing is changed. When it succeeds, visibility is always applied, but an empty or null
     * title keeps the current one.
     */
    public boolean applyActionBarConfig(ActionBarConfig data) {
        boolean success = false;
        ActionBarActivity actionBarActivity = getActionBarActivity();

        if (data != null && actionBarActivity != null) {
            success = true;

            // 设置显示或隐藏标题栏
            actionBarActivity.showActionBar(data.visible);

            // 设置标题
            if (!TextUtils.isEmpty(data.title)) {
                actionBarActivity.setActionBarTitle(data.title);
            }

            // 设置滚动时的标题显示效果
            if (TextUtils.equals(data.scrollMode, "hoverScroll")) {
                // Only the exact string "hoverScroll" enables this mode; a null scrollConfig
                // falls back to default settings.
                applyHoverScroll(actionBarActivity, mBrowserView, data.scrollConfig);
            }

            // 设置右上角菜单
            applyMenus(data.menus);
        }

        return success;

    }

    /**
     * Existing menus are removed before the list is checked, so a null or empty list clears the
     * menu.
     */
    private void applyMenus(List<MenuEntry> menus) {
        if (mActivity != null && actionBar != null) {
            actionBar.removeAllMenus();

            if (menus == null || menus.isEmpty()) {
                return;
            }

            // Ids start at 1000 and advance for every list position, null entries included, so the
            // third entry gets 1002 even when the second is null.
            int id = 1000;
            for (MenuEntry entry : menus) {
                if (entry != null) {
                    MenuItem item = new MenuItem(mActivity, id, entry.text);
                    item.setAlwaysShow(true);
                    item.setJumpUrl(entry.callBack);
                    actionBar.addMenuItem(item);
                }
                id++;
            }

            // The handler is refreshed once, after all items are added.
            ActionBarAlphaScrollHandler handler = actionBar.getAlphaScrollHandler();
            handler.refreshView();
        }
    }

    /**
     * Switches the bar to hover mode with a fully transparent title and no shadow, then reads
     * colors and an offset from scrollConfig and arms the scroll handler.
     */
    private void applyHoverScroll(
            final ActionBarActivity activity,
            final BrowserView browserView,
            JSONObject scrollConfig) {

        // 设置标题栏悬浮
        activity.setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);

        actionBar.setTitleAlpha(0f);
        activity.showActionBarShadow(false);

        // 读取JSON配置信息
        if (scrollConfig == null) {
            // An empty object makes optInt return 0 and optString return "", so every setting
            // below falls back to its default.
            scrollConfig = new JSONObject();
        }
        int offset = scrollConfig.optInt("offset");
        String startColor = scrollConfig.optString("startColor");
        String endColor = scrollConfig.optString("endColor");
        String startBgColor = scrollConfig.optString("startBgColor");
        String endBgColor = scrollConfig.optString("endBgColor");

        // 设置标题栏背景的透明度变化
        ActionBarAlphaScrollHandler scrollHandler = actionBar.getAlphaScrollHandler();

        // 设置标题文字的透明度变化
        int[] blackTitleColor = ActionBarAlphaScrollHandler.getDefaultTitleBlackColor();
        // Index 0 holds the title color at the start of the scroll range and index 1 the color at
        // the end; only the exact value "light" switches either one to white.
        if (TextUtils.equals(startColor, "light")) {
            blackTitleColor[0] = Color.WHITE;
        }
        if (TextUtils.equals(endColor, "light")) {
            blackTitleColor[1] = Color.WHITE;
        }

        scrollHandler.setTitleColorFileters(blackTitleColor);

        int[] bgAlphaColor = ActionBarAlphaScrollHandler.getDefaultBgAlphaColor();

        if (!TextUtils.isEmpty(startBgColor)) {
            // Color.parseColor throws IllegalArgumentException on a malformed color string; the
            // default color is kept in that case.
            try {
                // For example, "#FF0000" becomes opaque red, while an empty string skips parsing
                // altogether.
                bgAlphaColor[0] = Color.parseColor(startBgColor);
            } catch (IllegalArgumentException e) {
                // keep default color
            }
        }
        if (!TextUtils.isEmpty(endBgColor)) {
            try {
                bgAlphaColor[1] = Color.parseColor(endBgColor);
            } catch (IllegalArgumentException e) {
                // keep default color
            }
        }

        scrollHandler.setBgColorFileters(bgAlphaColor);

        // An offset of 0 or below, including a missing key, is replaced by
        // UiConstants.actionBarScrollOffset truncated to int; "offset": 120 is kept as 120.
        offset = offset > 0 ? offset : (int) UiConstants.actionBarScrollOffset;
        scrollHandler
                .setOffsetHeight(offset)
                .setAlphaTitleEnable(true)
                .setScrollEnable(true);

        // Each scroll first updates the bar, then goes to the activity only while it is not
        // finishing and is a BrowserActivity, passing the browser view's web view rather than the
        // reporting one.
        browserView.setOnScrollChangedListener(new ScrollChangedListener() {

            @Override
            public void onScrollChanged(BaseWebView webView, int offsetX, int offsetY, int oldOffsetX, int oldOffsetY) {
                actionBar.getAlphaScrollHandler().onScroll(offsetY);

                // 将滚动事件转发给BrowserActivity
                if (activity != null && !activity.isFinishing()
                        && activity instanceof BrowserActivity) {
                    BrowserActivity browserActivity = (BrowserActivity) activity;
                    browserActivity.onScrollChanged(
                            browserView.getWebView(),
                            offsetX,
                            offsetY,
                            oldOffsetX,
                            oldOffsetY);
                }
            }
        });
    }

    /**
     * One page menu item: its label, and the URL stored as the item's jump target.
     */
    public static class MenuEntry {
        public String text;
        public String callBack;
    }

    /**
     * Page-supplied title bar settings; visible defaults to true, so a config that omits it shows
     * the bar.
     */
    public static class ActionBarConfig {
        public boolean visible = true; // 是否显示标题栏
        public String title; // 页面的标题
        public String scrollMode; // 标题栏的滚动模式
        public JSONObject scrollConfig; // 标题栏滚动模式的配置信息
        public List<MenuEntry> menus; // 右上角菜单
    }
}
