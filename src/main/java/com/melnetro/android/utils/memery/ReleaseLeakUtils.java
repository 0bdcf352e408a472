/*
 * Called when an Activity is destroyed, and releases references to it that some static system
 * singletons hold on certain devices. It then hands InputMethodManager cleanup to
 * InputMethodManagerLeakUtils. The two vendor steps compare Build.MANUFACTURER without regard to
 * case, then reach the singleton and its mContext field by reflection. They change the field only
 * when it holds exactly this activity. Errors are logged at info level and then ignored.
 */
package com.melnetro.android.utils.memery;

import android.app.Activity;
import android.os.Build;

import com.melnetro.android.utils.LogUtils;

import java.lang.reflect.Field;

/**
 *  这里统一管理释放的时候处理【BaseActivity#onDestroy】的内存泄露问题
 */
public class ReleaseLeakUtils {

    private static final String TAG = "ReleaseLeakUtils";

    /**
     * Activity destroy 时调用
     */
    public static void fixMemoryLeakOnDestroy(Activity activity) {
        // Each step catches its own Throwable, so a failure in one does not stop the next.
        fixHuaWeiMemoryLeak(activity);
        fixSamsungMemoryLeak(activity);
        InputMethodManagerLeakUtils.fixInputMethodManagerLeak(activity);
    }

    /**
     * 修复华为内存泄露
     */
    private static void fixHuaWeiMemoryLeak(Activity activity) {
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                Class<?> GestureBoostManagerClazz = Class.forName("android.gestureboost.GestureBoostManager");
                Field sGestureBoostManagerField = GestureBoostManagerClazz.getDeclaredField("sGestureBoostManager");
                sGestureBoostManagerField.setAccessible(true);
                // For a static field, Field.get ignores its argument; if the singleton is null,
                // the next get throws and the catch below handles it.
                Object gestureBoostManager = sGestureBoostManagerField.get(GestureBoostManagerClazz);
                Field contextField = GestureBoostManagerClazz.getDeclaredField("mContext");
                contextField.setAccessible(true);
                Object heldContext = contextField.get(gestureBoostManager);
                if (heldContext == activity) {
                    // The reference is cleared to null only when it is this very activity.
                    contextField.set(gestureBoostManager, null);
                }
            } catch (Throwable e) {
                // Only a fixed message is logged; the exception itself is dropped.
                LogUtils.i(TAG, "fixHuaWeiMemoryLeak, Error");
            }
        }
    }

    /**
     * 修复三星内存泄露
     */
    private static void fixSamsungMemoryLeak(Activity activity) {
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                Class<?> SemEmergencyManagerClazz = Class.forName("com.samsung.android.emergencymode.SemEmergencyManager");
                Field sInstanceField = SemEmergencyManagerClazz.getDeclaredField("sInstance");
                sInstanceField.setAccessible(true);
                Object semEmergencyManager = sInstanceField.get(SemEmergencyManagerClazz);
                Field contextField = SemEmergencyManagerClazz.getDeclaredField("mContext");
                contextField.setAccessible(true);
                Object heldContext = contextField.get(semEmergencyManager);
                if (heldContext == activity) {
                    // This step puts the application in place of the activity rather than null, so
                    // the singleton keeps a context.
                    contextField.set(semEmergencyManager, activity.getApplication());
                }
            } catch (Throwable e) {
                // As above, only a fixed message is logged.
                LogUtils.i(TAG, "fixSamsungMemoryLeak, Error");
            }
        }
    }
}
