/*
 * Checks whether one fixed package is installed by asking PackageManager for its info. A
 * NameNotFoundException is read as not installed.
 */
package com.bravadex.android.service.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用相关的工具类
 */
public class AppUtils {

    private static final String PACKAGE_DINGDING = "com.alibaba.android.rimet";

    /**
     * 是否安装了钉钉
     */
    public static boolean isDingDingInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_DINGDING, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
