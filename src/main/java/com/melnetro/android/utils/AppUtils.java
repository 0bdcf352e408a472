package com.melnetro.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melnetro.android.app.BaseApplication;

/**
 * 应用版本与安装信息
 */
public final class AppUtils {
    private static String sVersionName;

    private AppUtils() {
    }

    public static String getAppVersionName() {
        if (sVersionName == null) {
            Context context = BaseApplication.getAppContext();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sVersionName = info.versionName != null ? info.versionName : "";
            } catch (PackageManager.NameNotFoundException e) {
                sVersionName = "";
            }
        }
        return sVersionName;
    }

    /**
     * 给定版本号是否高于当前应用版本，按点分隔的数字逐段比较，如 "1.10.0" 高于 "1.9.2"
     */
    public static boolean isVersionHigher(String version) {
        return compareVersion(version, getAppVersionName()) > 0;
    }

    static int compareVersion(String v1, String v2) {
        String[] parts1 = TextUtils.isEmpty(v1) ? new String[0] : v1.split("\\.");
        String[] parts2 = TextUtils.isEmpty(v2) ? new String[0] : v2.split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int n1 = i < parts1.length ? parseInt(parts1[i]) : 0;
            int n2 = i < parts2.length ? parseInt(parts2[i]) : 0;
            if (n1 != n2) {
                return n1 > n2 ? 1 : -1;
            }
        }
        return 0;
    }

    private static int parseInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
