package com.melnetro.android.utils;

import android.content.SharedPreferences;

import com.melnetro.android.app.BaseSettings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 指定名字的 SharedPreferences 文件的读写
 */
public final class PreferenceCustomUtils {
    private static final Map<String, FileSettings> sSettings = new HashMap<String, FileSettings>();

    private PreferenceCustomUtils() {
    }

    private static FileSettings getSettings(String fileName) {
        synchronized (sSettings) {
            FileSettings settings = sSettings.get(fileName);
            if (settings == null) {
                settings = new FileSettings(fileName);
                sSettings.put(fileName, settings);
            }
            return settings;
        }
    }

    public static String getString(String fileName, String key, String defaultValue) {
        return getSettings(fileName).getString(key, defaultValue);
    }

    public static void setString(String fileName, String key, String value) {
        getSettings(fileName).setString(key, value);
    }

    public static boolean getBoolean(String fileName, String key, boolean defaultValue) {
        return getSettings(fileName).getBoolean(key, defaultValue);
    }

    public static void setBoolean(String fileName, String key, boolean value) {
        getSettings(fileName).setBoolean(key, value);
    }

    public static int getInt(String fileName, String key, int defaultValue) {
        return getSettings(fileName).getInt(key, defaultValue);
    }

    public static void setInt(String fileName, String key, int value) {
        getSettings(fileName).setInt(key, value);
    }

    /**
     * 文件中的全部键值，值转为字符串
     */
    public static Map<String, String> getAll(String fileName) {
        return getSettings(fileName).getAll();
    }

    public static void remove(String fileName, Collection<String> keys) {
        getSettings(fileName).remove(keys);
    }

    private static final class FileSettings extends BaseSettings {
        FileSettings(String fileName) {
            super(fileName);
        }

        Map<String, String> getAll() {
            Map<String, String> result = new HashMap<String, String>();
            for (Map.Entry<String, ?> entry : mAppSharedPrefs.getAll().entrySet()) {
                result.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
            return result;
        }

        void remove(Collection<String> keys) {
            if (keys == null || keys.isEmpty()) {
                return;
            }
            SharedPreferences.Editor editor = mAppSharedPrefs.edit();
            for (String key : keys) {
                editor.remove(key);
            }
            editor.commit();
        }
    }
}
