/*
 * Static helpers over one private SharedPreferences file holding the account profile fields and
 * the logout time. Every write ends with commit(), which writes synchronously before returning, so
 * callers on the UI thread wait for disk.
 */
package com.melnetro.android.core.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * accounts 基于SharedPerference
 */
class PrefsStore {
    static void putString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A null or empty map writes nothing; otherwise all entries go in one commit, and null values
     * remove their keys.
     */
    static void putAllStrings(Context context, Map<String, String> keyValueList) {
        if (keyValueList != null && !keyValueList.isEmpty()) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, String> entry : keyValueList.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.commit();
        }
    }

    static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defaultValue);
    }

    static void putLong(Context context, String key, long value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        // Every helper opens the same file name, so all account values share one store.
        return context.getSharedPreferences("mdreader_account", Context.MODE_PRIVATE);
    }
}
