/*
 * Home screen activity that hosts the tab states and ties together app-wide services. Incoming
 * intents pick a tab from an extra and route any pending external URI, both at creation and on new
 * intents. Heavier start-up work (action dispatching and a read-time sync) is posted 2 seconds
 * after creation, and a red-dot observer for the personal tab is registered on the first resume. A
 * recent-read controller is shown on each start and hidden when a tab state reports a drag or when
 * another activity is launched. Destroy removes the pending start-up work, then releases
 * singletons and the player and unregisters the observer.
 */
package com.mivatec.feature.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.mivatec.core.external.ExternalJumpHelper;
import com.mivatec.core.external.SchemeRouter;
import com.mivatec.feature.action.ActionDispatcher;
import com.mivatec.feature.action.handler.PopupActionHandler;
import com.mivatec.feature.action.handler.TipsManager;
import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.mivatec.feature.home.books.category.CategoryDataController;
import com.mivatec.feature.home.discovery.view.MusicPlayStateHelper;
import com.mivatec.feature.player.PlayerHelper;
import com.mivatec.feature.player.controller.RecentReadController;
import com.mivatec.feature.player.receiver.PlayerExtReceiver;
import com.mivatec.feature.player.timer.SleepTimerManager;
import com.mivatec.feature.readtime.ReadTimeManager;
import com.mivatec.feature.readtime.ReadTimeSyncManager;
import com.mivatec.feature.reddot.RedDotSetup;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityStackManager;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.PortraitManager;
import com.melnetro.android.features.developer.DevelopInitializer;
import com.melnetro.android.features.developer.DevelopUtils;
import com.melnetro.android.ui.reddot.IRedDotNode;
import com.melnetro.android.ui.reddot.RedDotManager;
import com.melnetro.android.ui.reddot.RedDotNodeStateObserver;
import com.melnetro.android.utils.event.api.EventBusWrapper;

public class HomeActivity extends HomeTabActivity {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private RecentReadController playerController;

    private boolean firstResume = true;

    private boolean initialized = false;

    private Runnable delayedInit;

    /**
     * CLEAR_TOP closes the activities above an existing HomeActivity in the task; the tab name is
     * read back by selectTabFromIntent under the same extra key.
     */
    public static void openWithTab(Context context, String tab) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("mdreader_intent_extra_TAB_NAME", tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * ACTION_MAIN with the launcher category starts the activity the way the launcher icon does.
     */
    public static void launchMain(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityUtils.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window format, slide behaviour and the back-exit tip are configured before
        // super.onCreate runs.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setSlideable(false);
        setShowBackExitAppTip(true);
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());

        delayedInit = new Runnable() {
            @Override
            public void run() {
                suppressTabChange();
            }
        };
        // Runs suppressTabChange 2000 ms after creation; onDestroy removes this callback so it
        // cannot run after the activity is gone.
        MelneTroApplication.getMainHandler().postDelayed(delayedInit, 2000);

        playerController = new RecentReadController(this);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // setIntent makes later getIntent calls return the newest intent rather than the one that
        // created the activity.
        setIntent(newIntent);

        handleIntent(newIntent);
    }

    @Override
    public void onResume() {
        MusicPlayStateHelper.checkPlayStateOnResume();
        // firstResume keeps the observer from being registered again on later resumes; release
        // unregisters it by the same group key.
        if (firstResume) {
            firstResume = false;
            // Register the observer only on the first resume.
            RedDotManager.getInstance().registerStateObserver("group_mine", new RedDotNodeStateObserver() {
                @UiThread
                @Override
                public void onStateChanged(IRedDotNode node, boolean toSetActive) {
                    // The personal tab shows its new-content dot while the node is unread.
                    showTabNewDot("tag_personal", !node.hasRead());
                }
            });

            RedDotSetup.init();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MelneTroApplication.getMainHandler().removeCallbacks(delayedInit);
        release();
        if (AppConfig.DEBUG) {
            DevelopInitializer.initContext(this, false);
        }
    }

    @Override
    protected void onTabChanged(String tag) {
        super.onTabChanged(tag);
    }

    @Override
    public void suppressTabChange() {
        super.suppressTabChange();
        if (!initialized) {
            initialized = true;
        }

        // A new dispatcher is built on each call: default handlers first, then the popup handler,
        // then start.
        ActionDispatcher dispatcher = new ActionDispatcher();
        dispatcher.registerDefaultHandlers();
        dispatcher.addHandler(new PopupActionHandler(this));
        dispatcher.start();

        ReadTimeSyncManager.sync();

    }

    private void handleIntent(Intent intent) {
        selectTabFromIntent(intent);

        handleExternalUri();
    }

    private void handleExternalUri() {
        Uri externalUri = ExternalJumpHelper.getExternalUri();
        if (externalUri != null) {
            // Routing errors are printed and not rethrown, so a bad external URI does not stop
            // intent handling.
            try {
                SchemeRouter.route(this, externalUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean selectTabFromIntent(Intent intent) {
        boolean selectedFromIntent = false;
        String tabName = intent.getStringExtra("mdreader_intent_extra_TAB_NAME");
        // A missing or empty tab extra leaves the current tab unchanged.
        if (!TextUtils.isEmpty(tabName)) {
            selectTab(tabName);
            selectedFromIntent = true;
        }
        return selectedFromIntent;
    }

    private void release() {
        ImageLoader.release();
        PortraitManager.release();
        BookDownloadManager.release();
        DevelopUtils.setDebugForced(false);
        ActivityStackManager.clearTask();
        EventBusWrapper.exit();
        CategoryDataController.release();
        TipsManager.release();
        // Play-time recording stops before the player is released, and the read-time manager is
        // released before the final sync.
        ReadTimeManager.getInstance().stopPlayRecord();
        releasePlayer();
        ReadTimeManager.getInstance().release();
        ReadTimeSyncManager.sync();
        RedDotManager.getInstance().unregisterAllStateObserver("group_mine");
    }

    private void releasePlayer() {
        // Player release is posted to run later, while the noisy-audio receiver and the sleep
        // timer are released right away.
        post(new Runnable() {
            @Override
            public void run() {
                PlayerHelper.releasePlayer();
            }
        });
        PlayerExtReceiver.unregisterNoisyReceiver(getApplicationContext());
        SleepTimerManager.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The recent-read controller is shown again each time the activity becomes visible.
        if (playerController != null) {
            playerController.showRecentRead();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void attachPlayer() {
        if (playerController != null) {
            playerController.hideRecentRead(this);
        }
    }

    /**
     * Does nothing for any other context, so tab states can call it with whatever context they
     * hold.
     */
    public static void attachPlayerIfHome(Context context) {
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).attachPlayer();
        }
    }

    @Override
    public void startActivityForResult(@RequiresPermission Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Activity.startActivity routes through this overload, so ordinary launches also hide the
        // recent-read player.
        attachPlayer();
    }
}
