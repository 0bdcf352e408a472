/*
 * Holds process-wide display state: a night-mode switch and a brightness value that each resumed
 * BaseActivity receives unless its class is in the exclusion map. Night mode is reported only when
 * both the flag here and the reader settings say so.
 */
package com.melnetro.android.app;

import android.app.Activity;

import com.mivatec.feature.player.PlayerActivity;
import com.mivatec.feature.read.ReadBookActivity;
import com.mivatec.feature.read.setting.ReaderSettings;

import java.util.HashMap;

public class AppDisplayHelper {

    private static boolean sNightModeEnabled = false;
    private static float sBrightness = -1;

    // Activities that manage their own brightness
    private static HashMap<Class, String> sExcludedActivities = new HashMap<>();
    static {
        // Only the keys matter; the values stay null. applyBrightness matches the exact runtime
        // class with containsKey, so a subclass of either activity is not excluded.
        sExcludedActivities.put(ReadBookActivity.class, null);
        sExcludedActivities.put(PlayerActivity.class, null);
    }

    public static void setNightMode(boolean nightMode) {
        sNightModeEnabled = nightMode;
    }

    public static boolean isNightMode() {
        // Both switches must be on; with the local flag off, ReaderSettings is never consulted.
        if (sNightModeEnabled) {
            return ReaderSettings.getInstance(BaseApplication.getAppContext()).isNightMode();
        }
        return false;
    }

    static void applyBrightness(Activity activity) {
        float brightness = sBrightness;
        // Activities that are not BaseActivity are skipped, because only BaseActivity offers
        // setBrightness.
        if ((activity instanceof BaseActivity) && !sExcludedActivities.containsKey(activity
                .getClass())) {
            ((BaseActivity) activity).setBrightness(brightness);
        }
    }
}
