/*
 * Holds process-wide static settings for the download module: notification large and small icon
 * resource ids, which both default to the platform's stat_sys_download_done drawable, and an
 * application Context. The fields are plain statics with no locking. getAppContext returns null
 * until setAppContext has been called.
 */
package com.melnetro.android.core.downloads.api;

import android.content.Context;

public final class DownloadConfig {

    private static int sNotificationLargeIconResid = android.R.drawable.stat_sys_download_done;

    private static int sNotificationSmallIconResid = android.R.drawable.stat_sys_download_done;

    private static Context sAppContext;

    public static int getNotificationLargeIconResid() {
        return sNotificationLargeIconResid;
    }

    public static void setNotificationLargeIconResid(int notificationIconResid) {
        sNotificationLargeIconResid = notificationIconResid;
    }

    public static int getNotificationSmallIconResid() {
        return sNotificationSmallIconResid;
    }

    public static void setNotificationSmallIconResid(int notificationSmallIconResid) {
        DownloadConfig.sNotificationSmallIconResid = notificationSmallIconResid;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setAppContext(Context c) {
        DownloadConfig.sAppContext = c;
    }

}
