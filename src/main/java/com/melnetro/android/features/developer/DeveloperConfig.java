/*
 * Process-wide singleton that holds developer switches in one JSONObject, loaded from the
 * develop_config.json cache when the class first loads. Getters read keys with built-in defaults,
 * so a missing or unparsable file behaves like an empty config. Setters change a key only when the
 * value differs, and then set dirty. saveData writes the whole object back and clears dirty.
 * clearConfig deletes the file and resets everything to defaults.
 */
package com.melnetro.android.features.developer;

import android.content.Context;
import android.text.TextUtils;

import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开发者设置，以 JSON 形式保存在缓存文件 develop_config.json 中
 */
public class DeveloperConfig {
    /**
     * Built eagerly on class load. MelneTroApplication.getAppContext must already return a context
     * the first time this class is touched.
     */
    private static final DeveloperConfig sInstance = new DeveloperConfig();

    private Context mContext;
    private JSONObject config;
    /**
     * True once any setter has changed a value since the last save or clear. saveData writes only
     * then.
     */
    private boolean dirty;

    public static DeveloperConfig getInstance() {
        return sInstance;
    }

    private DeveloperConfig() {
        mContext = MelneTroApplication.getAppContext();

        String data = FileUtils.loadCache(mContext, "develop_config.json");
        if (!TextUtils.isEmpty(data)) {
            try {
                // A corrupt file is logged and dropped, and the null check below falls back to an
                // empty config.
                config = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (config == null) {
            config = new JSONObject();
        }
    }

    public boolean isDebug() {
        return config.optBoolean("debug_switch", false);
    }

    void setDebug(boolean isDebug) {
        // Comparing with the current value first keeps identical writes from marking the config
        // dirty.
        if (isDebug() != isDebug) {
            try {
                config.put("debug_switch", isDebug);
                dirty = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLogEnabled() {
        return  config.optBoolean("log_switch", true);
    }

    void setLogEnabled(boolean logEnabled) {
        if (isLogEnabled() != logEnabled) {
            try {
                config.put("log_switch", logEnabled);
                dirty = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getApiEnvironment() {
        // optString without a default yields an empty string when the key is absent.
        return config.optString("api_environment");
    }

    void setApiEnvironment(String env) {
        if (!TextUtils.equals(getApiEnvironment(), env)) {
            try {
                config.put("api_environment", env);
                dirty = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isHttpParamsEncrypt() {
        return config.optBoolean("http_params_encrypt", true);
    }

    void setHttpParamsEncrypt(boolean encrypt) {
        if (isHttpParamsEncrypt() != encrypt) {
            try {
                config.put("http_params_encrypt", encrypt);
                dirty = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isWebContentsDebugging() {
        return config.optBoolean("web_contents_debugging", false);
    }

    void setWebContentsDebuggingEnabled(boolean webContentsDebugging) {
        if (isWebContentsDebugging() != webContentsDebugging) {
            try {
                config.put("web_contents_debugging", webContentsDebugging);
                dirty = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getNetType() {
        // Unlike the API environment, an absent key reads as null here.
        return config.optString("net_type", null);
    }

    void setNetType(String netType) {
        if (!TextUtils.equals(getNetType(),  netType)) {
            try {
                // In org.json, putting a null value removes the key, so setNetType(null) restores
                // the null default.
                config.put("net_type",  netType);
                dirty = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void saveData() {
        if (dirty) {
            // Serialises the whole config, not just the changed keys.
            FileUtils.cache(mContext, "develop_config.json", config.toString());
            dirty = false;
        }
    }

    void clearConfig() {
        // Deletes the file and resets the in-memory config together, leaving nothing dirty to
        // save.
        FileUtils.deleteCache(mContext, "develop_config.json");
        config = new JSONObject();
        dirty = false;
    }
}
