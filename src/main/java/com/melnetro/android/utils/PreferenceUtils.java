/*
 * Static facade over one lazily created BaseSettings instance: each getter and setter first
 * obtains it through getSettings, then forwards the key and value unchanged, so every caller reads
 * and writes through the same settings object.
 */
package com.melnetro.android.utils;

import com.melnetro.android.app.BaseSettings;

/**
 * 默认 SharedPreferences 文件的读写
 */
public final class PreferenceUtils {
    private static BaseSettings sSettings;

    private PreferenceUtils() {
    }

    /**
     * Synchronized so that two threads arriving first at the same moment cannot each create a
     * BaseSettings; the first call creates it and every later call returns that same instance.
     */
    private static synchronized BaseSettings getSettings() {
        if (sSettings == null) {
            sSettings = new BaseSettings();
        }
        return sSettings;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSettings().getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        getSettings().setBoolean(key, value);
    }

    public static String getString(String key, String defaultValue) {
        return getSettings().getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        getSettings().setString(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return getSettings().getLong(key, defaultValue);
    }

    public static void setLong(String key, long value) {
        getSettings().setLong(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return getSettings().getInt(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        getSettings().setInt(key, value);
    }
}
