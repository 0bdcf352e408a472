/*
 * Wraps one SharedPreferences file chosen by name, with an empty or null name selecting the app's
 * default preferences. Getters pass straight through to the preferences, and each setter writes
 * one key and commits at once. In debug builds a static map records which class first opened each
 * name and logs an error when a different class opens the same file.
 */
package com.melnetro.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class BaseSettings {
    public static final String TAG = "BaseSettings";
    public static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Maps a settings name to the class string of the first instance that used it; it is only
     * filled when DEBUG is on.
     */
    private static Map<String, String> checkMap = new HashMap<>();
    protected final SharedPreferences mAppSharedPrefs;

    public BaseSettings() {
        // The empty name selects the default shared preferences file.
        this("");
    }

    public BaseSettings(String settingsName) {
        mAppSharedPrefs = getSharedPreferences(BaseApplication.getAppContext(), settingsName);
        if (DEBUG) {
            // Another instance of the same class is allowed; a different class only logs an error
            // and still uses the file.
            if (!checkMap.containsKey(settingsName)) {
                checkMap.put(settingsName, getClass().toString());
            } else {
                if (!TextUtils.equals(checkMap.get(settingsName), getClass().toString())) {
                    Log.e(TAG, "SpSetting file Conflict!!! " + checkMap.get(settingsName) + " and " + getClass().toString());
                }
            }
        }
    }

    public String getString(String key, String defaultValue) {
        return mAppSharedPrefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultInt) {
        return mAppSharedPrefs.getInt(key, defaultInt);
    }

    public long getLong(String key, long defaultLong) {
        return mAppSharedPrefs.getLong(key, defaultLong);
    }

    public float getFloat(String key, float defaultFloat) {
        return mAppSharedPrefs.getFloat(key, defaultFloat);
    }

    public boolean getBoolean(String key, boolean defaultBoolean) {
        return mAppSharedPrefs.getBoolean(key, defaultBoolean);
    }

    public void removeKey(String key) {
        SharedPreferences pref = mAppSharedPrefs;
        // Nothing is written when the key is absent.
        if (pref.contains(key)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public boolean containsKey(String key) {
        return mAppSharedPrefs.contains(key);
    }

    public void setBoolean(String key, boolean value) {
        final SharedPreferences pref = mAppSharedPrefs;
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(key, value);
        // commit() writes synchronously and blocks the calling thread until the write ends.
        ed.commit();
    }

    public void setString(String key, String value) {
        final SharedPreferences pref = mAppSharedPrefs;
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(key, value);
        ed.commit();
    }


    public void setInt(String key, int value) {
        final SharedPreferences pref = mAppSharedPrefs;
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    public void setLong(String key, long value) {
        final SharedPreferences pref = mAppSharedPrefs;
        SharedPreferences.Editor ed = pref.edit();
        ed.putLong(key, value);
        ed.commit();
    }

    public void setFloat(String key, float value) {
        final SharedPreferences pref = mAppSharedPrefs;
        SharedPreferences.Editor ed = pref.edit();
        ed.putFloat(key, value);
        ed.commit();
    }

    private SharedPreferences getSharedPreferences(Context context, String settingName) {
        SharedPreferences sp;
        // TextUtils.isEmpty treats both null and "" as empty, so either one selects the default
        // preferences.
        if (!TextUtils.isEmpty(settingName)) {
            sp = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);

        } else {
            sp = PreferenceManager.getDefaultSharedPreferences(context);

        }
        return sp;
    }
}
