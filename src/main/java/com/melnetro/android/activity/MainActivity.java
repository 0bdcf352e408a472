/*
 * Home tab host screen that processes every launch Intent twice over: it selects the tab named in
 * an extra and dispatches any launch-jump config. This happens on create and again on each new
 * Intent. Creation posts a tab refresh 2 seconds later on the main handler. The first refreshTabs
 * call loads the account cookie, starts the startup tasks and runs a DelayedTaskRunner. When that
 * runner finishes, popups are shown and subscription updates are checked. The first resume
 * registers red-dot observers for the mine and discovery groups. Later resumes and tab changes ask
 * PopupManager to show pending popups. Destruction cancels the pending refresh, deactivates
 * bookshelf data, releases shared managers and unregisters the observers.
 */
package com.melnetro.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.HomeTabHostActivity;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.PortraitManager;
import com.melnetro.android.core.external.JumpDispatcher;
import com.melnetro.android.core.external.LaunchJumpHelper;
import com.melnetro.android.features.bookshelf.data.BookshelfDataManager;
import com.melnetro.android.features.developer.DebugFloatView;
import com.melnetro.android.features.developer.DeveloperHelper;
import com.melnetro.android.features.home.BookshelfTabState;
import com.melnetro.android.features.notice.NoticeManager;
import com.melnetro.android.features.startup.DelayedTaskRunner;
import com.melnetro.android.features.startup.StartupTaskManager;
import com.melnetro.android.features.subscribe.data.SubscribeHelper;
import com.melnetro.android.features.update.UpdateManager;
import com.melnetro.android.reader.business.BookContentManager;
import com.melnetro.android.reader.business.fetch.BookCoreFactory;
import com.melnetro.android.ui.reddot.IRedDotNode;
import com.melnetro.android.ui.reddot.RedDotManager;
import com.melnetro.android.ui.reddot.RedDotNodeStateObserver;
import com.melnetro.android.ui.state.ActivityState;
import com.melnetro.android.utils.LogUtils;

import org.json.JSONObject;

public class MainActivity extends HomeTabHostActivity {

    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Set by the first refreshTabs call, so the startup work there runs once per activity instance
     * however often tabs are refreshed.
     */
    private boolean started = false;

    /** 指定跳转到的Tab */
    public static void startWithTab(Context context, String tab) {
        Intent intent = new Intent(context, MainActivity.class);
        // 选中主界面的tab
        intent.putExtra("melnetro_intent_extra_TAB_NAME", tab);
        // CLEAR_TOP finishes activities stacked above an existing MainActivity. The tab extra is
        // read by handleIntent whether it arrives through onCreate or onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** 以Launcher的方式启动MainActivity */
    public static void startFromLauncher(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityUtils.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideable(false);
        setShowBackExitAppTip(true);
        super.onCreate(savedInstanceState);
        // Handles the creating Intent. Intents delivered to an existing instance come through
        // onNewIntent instead.
        handleIntent(getIntent());
        // 延迟初始化Tabs
        mRefreshTabsTask = new Runnable() {
            @Override
            public void run() {
                refreshTabs();
            }
        };
        // The runnable is posted with a 2000 ms delay. onDestroy removes this same Runnable, so
        // leaving within those 2 seconds cancels the delayed refresh and the startup work it would
        // trigger.
        MelneTroApplication.getMainHandler().postDelayed(mRefreshTabsTask, 2000);
    }

    /**
     * Kept in a field so onDestroy can remove exactly the Runnable that was posted.
     */
    private Runnable mRefreshTabsTask;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls would still return the Intent the activity was
        // created with.
        setIntent(intent);
        handleIntent(intent);
    }

    private boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();

        // The first resume only registers observers and sets up developer tools. Popups are
        // requested from the second resume on, and also on tab changes and when the delayed tasks
        // finish.
        if(!firstResume){

            com.melnetro.android.features.popup.PopupManager.getInstance().showIfNeeded(this);

        }else{

            firstResume = false;

            // Registered once per instance and removed in onDestroy. Each state change shows the
            // tab's new-dot while the node is unread and hides it once read.
            RedDotManager.getInstance().registerStateObserver("group_mine", new RedDotNodeStateObserver() {
                @Override
                @UiThread
                public void onStateChanged(IRedDotNode node, boolean isroot) {
                    showTabNewDot("tag_personal" , !node.hasRead());
                }
            });

            RedDotManager.getInstance().registerStateObserver("group_discovery", new RedDotNodeStateObserver() {
                @Override
                @UiThread
                public void onStateChanged(IRedDotNode node, boolean isroot) {
                    if (DEBUG)
                        LogUtils.d("MainActivity", "newdot, discovery show new tip：" + !node.hasRead());
                    showTabNewDot("tag_discovery" , !node.hasRead());
                }
            });

            DeveloperHelper.init(this);

        }

    }

    @Override
    public void onDestroy() {
        // Cancelled first, so a refresh still waiting in the handler cannot run against a
        // destroyed activity.
        MelneTroApplication.getMainHandler().removeCallbacks(mRefreshTabsTask);
        super.onDestroy();
        BookshelfDataManager.getInstance().setActive(false);
        release();

        if (AppConfig.DEBUG) {
            DebugFloatView.setShown(this, false);
        }

        // Matches the two groups registered on the first resume.
        RedDotManager.getInstance().unregisterAllStateObserver("group_mine");
        RedDotManager.getInstance().unregisterAllStateObserver("group_discovery");
    }

    @Override
    protected void onTabChanged(String tag) {
        super.onTabChanged(tag);
        com.melnetro.android.features.popup.PopupManager.getInstance().showIfNeeded(this);
    }

    /**
     * 处理启动参数
     * 
     * @param intent 启动的 intent
     */
    private void handleIntent(Intent intent) {
        selectTabFromIntent(intent);
        // Runs on every handled Intent, including new ones, whenever LaunchJumpHelper returns a
        // non-empty string.
        handleLaunchConfig();
    }

    private void handleLaunchConfig() {
        String launchConfig = LaunchJumpHelper.getJumpConfig();

        if (!TextUtils.isEmpty(launchConfig)) {
            try {
                // Malformed JSON or a failing dispatch is caught and only printed, so tab
                // selection and startup continue.
                JSONObject configJson = new JSONObject(launchConfig);
                JumpDispatcher.dispatch(this, configJson, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 切换到 intent 指定的 tab
     * 
     * @param intent 启动的 intent
     * @return true 表示处理了跳转，false 表示未作处理，即使用默认的 tab
     */
    private boolean selectTabFromIntent(Intent intent) {
        boolean handled = false;

        String tabName = intent.getStringExtra("melnetro_intent_extra_TAB_NAME");

        if (!TextUtils.isEmpty(tabName)) {
            handled = true;

            String prevTabId = getCurrentTabTag();
            // Only a real switch away from the bookshelf tab notifies its state through
            // onTabLeave. Selecting the tab that is already current skips this but still calls
            // selectTab.
            if (!TextUtils.equals(tabName, prevTabId)) {
                if (TextUtils.equals(prevTabId, "tag_bookshelf")) {
                    ActivityState state = getActivityState(prevTabId);
                    if (state != null && state instanceof BookshelfTabState) {
                        ((BookshelfTabState) state).onTabLeave();
                    }
                }
            }

            selectTab(tabName);
        }

        return handled;
    }

    /**
     * Finish callback of the DelayedTaskRunner started by the first refreshTabs.
     */
    private void onDelayedTasksDone() {
        com.melnetro.android.features.popup.PopupManager.getInstance().showIfNeeded(this);
        SubscribeHelper.checkUpdates();
    }

    public void selectBookstoreTab() {
        selectTab("tag_bookstore");
    }
    @Override
    public void refreshTabs(){
        super.refreshTabs();
        // The guard keeps the cookie load and both task runners from starting twice. The cookie is
        // loaded before the startup and delayed tasks begin.
        if (!started) {
            started = true;
            AccountManagerHolder.getInstance().loadCookie();

            StartupTaskManager.getInstance().start();

            // A fresh runner per activity instance. Its finish callback calls back into this
            // activity.
            DelayedTaskRunner task = new DelayedTaskRunner();
            task.addTasks();
            task.setOnFinished(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.onDelayedTasksDone();
                }
            });
            task.start();
        }
    }

    /**
     * Called from onDestroy after super.onDestroy. The startup task manager is cleared before it
     * is released. Image loading, portraits, notices, popups, updates, recharge, book downloads,
     * book cores, book content and the message center are then released, and developer mode is
     * disabled.
     */
    private void release() {
        StartupTaskManager.getInstance().clear();
        StartupTaskManager.release();
        ImageLoader.release();

        PortraitManager.release();

        NoticeManager.release();
        com.melnetro.android.features.popup.PopupManager.release();
        UpdateManager.release();
        com.melnetro.android.core.recharge.pay.RechargeManager.release();
        com.melnetro.android.features.bookdownload.BookDownloadManager.release();
        DeveloperHelper.setEnabled(false);
        BookCoreFactory.clear();
        BookContentManager.getInstance().release();
        com.melnetro.android.features.msgcenter.MsgCenterManager.release();
    }
}
