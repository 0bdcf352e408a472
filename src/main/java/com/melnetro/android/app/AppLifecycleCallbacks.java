/*
 * Process-wide activity lifecycle hooks that keep ActivityStackManager's stack in step with
 * created and destroyed activities. They reapply the stored brightness on resume and hide the
 * keyboard on pause. Push and analytics calls are made only for activities where PermissionHelper
 * reports the default permission. On return to the foreground, permissions are checked again
 * unless the permission screen is already on top.
 */
package com.melnetro.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bravadex.android.push.PushMessageAgent;
import com.mivatec.feature.home.HomeActivity;
import com.melnetro.android.activity.PermissionActivity;
import com.melnetro.android.core.stats.PageNameResolver;
import com.melnetro.android.core.stats.umeng.ActivityStatsTracker;
import com.melnetro.android.core.stats.ut.ActivityFilter;
import com.melnetro.android.core.pay.alipay.AlipayMemoryLeakFixer;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.memery.ReleaseLeakUtils;
import com.ut.mini.UTAnalytics;

class AppLifecycleCallbacks extends ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);

        // add to the stack
        ActivityStackManager.addToTask(activity);

        // Push start and the home-page tracker call run only after the default permission check
        // passes; otherwise the activity is still added to the stack.
        if (PermissionHelper.hasDefaultPermission(activity)) {
            PushMessageAgent.onAppStart(activity);
            if (activity instanceof HomeActivity) {
                UTAnalytics.getInstance().getDefaultTracker().skipPage(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);

        // set last set brightness
        AppDisplayHelper.applyBrightness(activity);

        if (PermissionHelper.hasDefaultPermission(activity)) {
            ActivityStatsTracker.onResume(activity);
            // Activities listed by ActivityFilter still go to ActivityStatsTracker but are not
            // sent to UTRecordApi. The same filter guards the pause call, so UT resume and pause
            // calls stay paired.
            if (!ActivityFilter.isSkippedActivity(activity.getClass())) {
                String uri = PageNameResolver.getPageName(activity);
                UTRecordApi.onActivityResume(activity, uri);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);

        // The keyboard is hidden before the permission check, so it happens for every paused
        // activity.
        hideInputMethod(activity);

        if (PermissionHelper.hasDefaultPermission(activity)) {
            // log activity's paused
            ActivityStatsTracker.onPause(activity);
            if (!ActivityFilter.isSkippedActivity(activity.getClass())) {
                UTRecordApi.onActivityPause(activity);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);

        // remove from the stack
        ActivityStackManager.removeFromTask(activity);

        // Both leak cleanups run after the activity has left the stack.
        AlipayMemoryLeakFixer.resolveMemoryLeak(activity);

        ReleaseLeakUtils.fixMemoryLeakOnDestroy(activity);
    }

    @Override
    protected void onForegroundChanged(boolean isForeground) {
        super.onForegroundChanged(isForeground);

        if (isForeground) {
            final Activity top = ActivityStackManager.getTopActivity();
            // The foreground check is skipped while PermissionActivity is the top activity.
            if (!(top instanceof PermissionActivity)) {
                PermissionHelper.checkPermissionOnForeground();
            }
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideInputMethod(Activity activity) {
        // Finishing activities are skipped, and a null window is tolerated.
        if (activity != null && !activity.isFinishing()) {
            final Window win = activity.getWindow();
            if (win != null) {
                View view = win.getDecorView();
                Utility.hideInputMethod(activity, view);
            }
        }
    }
}
