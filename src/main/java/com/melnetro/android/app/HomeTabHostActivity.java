/*
 * Hosts several tabbed pages inside one full-screen activity. It builds a TabHostView in onCreate
 * and makes it the entire content view. Lifecycle callbacks, activity results and key events are
 * forwarded to that view after the base class sees them, so each tab's page follows the activity's
 * state. Tab switches are routed to the overridable onTabChanged hook. A back-key release is held
 * back while BookDownloadManager reports a running download. Every public helper delegates to
 * tabHostView, so none may be called before onCreate has assigned it.
 */
package com.melnetro.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.melnetro.android.features.bookdownload.BookDownloadManager;
import com.melnetro.android.features.tabhost.TabHostView;
import com.melnetro.android.ui.state.ActivityState;

/**
 * 以 tab 方式承载多个页面的首页 Activity
 */
public abstract class HomeTabHostActivity extends ActionBarActivity {
    /**
     * Assigned in onCreate and null before that; every delegating method and lifecycle forward
     * dereferences it.
     */
    private TabHostView tabHostView;

    /**
     * The window options are set before super.onCreate, so they are already in place when the base
     * activity's onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentViewFullScreen(true);
        setSystemBarTintEnabled(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);

        super.onCreate(savedInstanceState);

        tabHostView = new TabHostView(this);
        // The anonymous context overrides getSystemBarTintManager so pages inside the tab view
        // reach this activity's own tint manager.
        tabHostView.setActivityContext(new ActivityState.ActivityContextImpl(this) {
            @Override
            public SystemBarTintManager getSystemBarTintManager() {
                return HomeTabHostActivity.this.getSystemBarTintManager();
            }
        });
        tabHostView.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                HomeTabHostActivity.this.onTabChanged(tabId);
            }
        });
        setContentView(tabHostView);
    }

    /**
     * 显示或隐藏 tab 上的新消息红点
     */
    protected void showTabNewDot(String tag, boolean visible) {
        tabHostView.showTabNewDot(tag, visible);
    }

    /**
     * 显示或隐藏 tab 栏
     */
    public void setTabBarVisible(boolean visible) {
        if (visible) {
            tabHostView.showTabHostBar();

        } else {
            tabHostView.hideTabHostBar();
        }
    }

    /**
     * 选中指定 tag 的 tab
     */
    public void selectTab(String tag) {
        tabHostView.selectTab(tag);
    }

    /**
     * 获取指定 tag 对应的页面状态
     */
    public ActivityState getActivityState(String tag) {
        return tabHostView.getActivityState(tag);
    }

    /**
     * 获取当前选中 tab 的 tag
     */
    public String getCurrentTabTag() {
        return tabHostView.getCurrentTabTag();
    }

    /**
     * Empty hook called on every tab switch with the new tab id; subclasses override it to react.
     */
    protected void onTabChanged(String tabId) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tabHostView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        tabHostView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        tabHostView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        tabHostView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tab view gets the key first; the activity's default handling runs only when the tab view
     * returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (tabHostView.onKeyDown(keyCode, event)) {
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Checks run in order: the tab view may consume the release, then a back release is tested
     * against active downloads, and only otherwise does the default handling run.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (tabHostView.onKeyUp(keyCode, event)) {
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_BACK && interceptExitForDownloads()) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * 重新刷新ui
     */
    public void refreshTabs() {
        tabHostView.refresh();
    }

    /**
     * 拦截退出逻辑: 正在下载时先弹出提示
     */
    private boolean interceptExitForDownloads() {
        boolean intercept = false;
        //如果正在下载
        if (BookDownloadManager.getInstance().isDownloading()) {
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            };
            BookDownloadManager.getInstance().showExitDialog(listener);
            intercept = true;
        }

        return intercept;

    }
}
