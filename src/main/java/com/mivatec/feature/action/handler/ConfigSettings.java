/*
 * Keeps server config as strings in the "prefs_configs" store through one lazily created shared
 * instance. saveConfig writes each top-level entry under "config_key_" plus its name, so readers
 * must pass the prefixed key. The typed getters read that string back and parse it.
 */
package com.mivatec.feature.action.handler;

import com.melnetro.android.app.BaseSettings;

import java.util.Iterator;

import org.json.JSONObject;

/**配置*/
public class ConfigSettings extends BaseSettings {

    private static ConfigSettings instance = null;

    protected ConfigSettings(String prefsName) {
        super(prefsName);
    }

    synchronized public static ConfigSettings getInstance() {
        if (instance == null) {
            instance = new ConfigSettings("prefs_configs");
        }
        return instance;
    }


    void saveConfig(JSONObject data) {

        Iterator<String> iterator = data.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // optString turns numbers and nested objects into text, so {"interval":30} is stored
            // as "config_key_interval" = "30".
            String value = data.optString(key);
            setString("config_key_" + key, value);
        }
    }

    @Override
    public int getInt(String key, int defValue) {
        // The default goes in as text so that an absent entry parses back to it. A stored "30"
        // gives 30, while "abc" or "30.5" fails to parse and returns defValue.
        return parseInt(getString(key, String.valueOf(defValue)), defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return parseLong(getString(key, String.valueOf(defValue)), defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return parseBoolean(getString(key, String.valueOf(defValue)), defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return parseFloat(getString(key, String.valueOf(defValue)), defValue);
    }



    private long parseLong(String s, long defValue) {
        try {
            defValue = Long.parseLong(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    private float parseFloat(String s, float defValue) {
        try {
            defValue = Float.parseFloat(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    private boolean parseBoolean(String s, boolean defValue) {
        try {
            // Boolean.parseBoolean never throws: any text other than "true" in any case gives
            // false, so a stored "1" yields false even when defValue is true.
            defValue = Boolean.parseBoolean(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }


    private int parseInt(String s, int defValue) {
        try {
            defValue = Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

}
