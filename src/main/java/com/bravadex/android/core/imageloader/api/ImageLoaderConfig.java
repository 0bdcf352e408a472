/*
 * Keeps image loader settings in static fields shared across the process: an application context,
 * a disk cache directory, GIF and fade-in flags, and the text shown when the disk cache is full.
 * Set the application context before asking for that text, unless custom text was supplied.
 */
package com.bravadex.android.core.imageloader.api;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.AppConfig;
import com.bravadex.android.core.imageloader.R;

public class ImageLoaderConfig {
    private static Context sAppContext;
    private static String sCacheDir;
    /**
     * Both flags start as true until a setter changes them.
     */
    private static boolean sSupportGif = true;
    private static boolean sFadeInBitmap = true;
    private static String sCacheFullTips;

    public static String getCacheDiskFullTips() {
        // A null or empty value loads the string resource and keeps it; this needs sAppContext, so
        // a null context throws NullPointerException.
        if (TextUtils.isEmpty(sCacheFullTips)) {
            sCacheFullTips = sAppContext.getString(R.string.image_disk_cache_full);
        }
        return sCacheFullTips;
    }

    public static void setCacheDiskFullTips(String cacheFullTips) {
        sCacheFullTips = cacheFullTips;
    }

    public static void setDebug(boolean debug) {
        AppConfig.DEBUG = debug;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setAppContext(Context appContext) {
        ImageLoaderConfig.sAppContext = appContext;
    }

    public static String getCacheDir() {
        return sCacheDir;
    }

    public static void setCacheDir(String cacheDir) {
        ImageLoaderConfig.sCacheDir = cacheDir;
    }

    public static boolean isSupportGif() {
        return sSupportGif;
    }

    public static void setSupportGif(boolean supportGif) {
        ImageLoaderConfig.sSupportGif = supportGif;
    }

    public static boolean isFadeInBitmap() {
        return sFadeInBitmap;
    }

    public static void setFadeInBitmap(boolean fadeInBitmap) {
        ImageLoaderConfig.sFadeInBitmap = fadeInBitmap;
    }
}
