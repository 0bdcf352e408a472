/*
 * Checks, through the PermissionAgent library, whether the app holds the phone-state permission
 * and both external-storage permissions. When checkPermissionOnForeground gets false from that
 * check, it clears the activity stack and restarts the app through PermissionUtils.
 */
package com.melnetro.android.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.bravadex.android.permission.PermissionAgent;
import com.bravadex.android.permission.process.PermissionUtils;

public class PermissionHelper {

    private static final String[] PERMISSIONS_PHONESTATE_STORAGE = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String[] getPhoneStateAndStoragePermissions() {
        // Returns the shared array itself, so a caller that writes into it changes what every
        // later check asks for.
        return PERMISSIONS_PHONESTATE_STORAGE;
    }

    public static boolean hasDefaultPermission(Context context) {
        return PermissionAgent.hasPermissions(context, getPhoneStateAndStoragePermissions());
    }

    public static void checkPermissionOnForeground() {
        Context context = BaseApplication.getAppContext();
        if (!hasDefaultPermission(context)) {
            ActivityStackManager.clearTask();
            PermissionUtils.restartApp(context);
        }
    }

}
