/*
 * Wraps MobclickAgent page tracking and runs its setup lazily the first time onResume or onPause
 * is reached, if init has not been called yet.
 */
package com.melnetro.android.core.stats.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public final class ActivityStatsTracker {

    private static boolean initialized;

    private static boolean ensureInitialized(Context context) {
        if (!initialized) {
            init(context);
        }
        return initialized;
    }

    /**
     * Setup uses the application context. Calling init directly reruns the setup each time,
     * because only ensureInitialized checks the flag.
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setScenarioType(appContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.openActivityDurationTrack(true);
        initialized = true;
    }

    public static void onResume(Context context) {
        if (ensureInitialized(context)) {
            MobclickAgent.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (ensureInitialized(context)) {
            MobclickAgent.onPause(context);
        }
    }
}
