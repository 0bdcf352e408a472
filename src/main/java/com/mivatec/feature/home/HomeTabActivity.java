/*
 * Hosts a bottom tab bar in a full-screen activity with no action bar, using a HomeTabView as its
 * whole content. Lifecycle events, activity results and key events are passed on to that view, and
 * its tab changes reach a protected hook that subclasses may override. A back key the tabs do not
 * consume is checked against running book downloads.
 */
package com.mivatec.feature.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.SystemBarTintManager;
import com.melnetro.android.ui.state.ActivityState;

/**
 * 底部Tab容器
 */
public abstract class HomeTabActivity extends ActionBarActivity {
    private HomeTabView tabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window and action bar options are set before super.onCreate runs and before any content
        // view exists.
        setContentViewFullScreen(true);
        setShowWindowColor(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        super.onCreate(savedInstanceState);

        tabView = new HomeTabView(HomeTabActivity.this);
        // The tab view gets an activity context whose tint manager is this activity's own, so tab
        // pages use the activity's system bar tinting.
        tabView.setActivityContext(new ActivityState.ActivityContextImpl(HomeTabActivity.this) {
            @Override
            public SystemBarTintManager getSystemBarTintManager() {
                return HomeTabActivity.this.getSystemBarTintManager();
            }
        });
        tabView.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                HomeTabActivity.this.onTabChanged(tabId);
            }
        });
        setContentView(tabView);
    }

    /**
     * 是否显示红点
     *
     * @param id 标识
     * @param isShow  是否展示
     */
    protected void showTabNewDot(String id, boolean isShow) {
        tabView.showTabNewDot(id, isShow);
    }

    public void selectTab(String tagId) {
        tabView.selectTab(tagId);
    }

    /**
     * Empty by default; subclasses override it to react to tab selection, which arrives through
     * the listener set in onCreate.
     */
    protected void onTabChanged(String tagId) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tabView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        tabView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        tabView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        tabView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The tab view sees the key first; only a key it does not consume reaches the activity's
        // default handling.
        if (tabView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Because of short-circuiting, the download check runs only for a back key the tab view
        // did not consume.
        if (tabView.onKeyUp(keyCode, event) || ((keyCode == KeyEvent.KEYCODE_BACK) && handleBackWhileDownloading())) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void suppressTabChange() {
        tabView.suppressTabChange();
    }

    /**
     * With no download running it returns false and back proceeds normally; otherwise it shows the
     * exit dialog and consumes the key, and the activity finishes only when the dialog's listener
     * is clicked.
     */
    private boolean handleBackWhileDownloading() {
        if (!BookDownloadManager.getInstance().hasRunningTask()) {
            return false;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        BookDownloadManager.getInstance().showExitDialog(listener);
        return true;
    }
}
