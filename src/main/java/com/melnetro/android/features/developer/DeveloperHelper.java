/*
 * Remembers the main screen so the debug button can be turned on or off later. The main screen
 * must call init first. setEnabled then shows or hides the button on that screen while it is still
 * alive.
 */
package com.melnetro.android.features.developer;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 主界面上的调试入口：调试模式开着时显示 DebugFloatView。
 */
public class DeveloperHelper {

    private static WeakReference<Activity> activityRef;

    /**
     * 主界面第一次显示时调用；调试模式开着（DevelopUtils.isDebugEnabled）才显示入口。
     */
    public static void init(Activity activity) {
        // A weak reference, so remembering the screen does not keep a finished activity in memory.
        activityRef = new WeakReference<Activity>(activity);
        if (DevelopUtils.isDebugEnabled()) {
            DebugFloatView.setShown(activity, true);
        }
    }

    /**
     * 在 init 过的主界面上显示或去掉入口；关掉时也忘掉那个界面。
     */
    public static void setEnabled(boolean enabled) {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null) {
            DebugFloatView.setShown(activity, enabled);
        }
        // After disabling, the screen is forgotten, so a later setEnabled(true) does nothing until
        // init runs again.
        if (!enabled) {
            activityRef = null;
        }
    }
}
