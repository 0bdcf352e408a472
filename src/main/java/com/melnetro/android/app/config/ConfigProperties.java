/*
 * Loads key-value settings from the asset "config/config.ini" into a static, insertion-ordered map
 * and offers a few typed getters over it. init must run before the getters are read. Until then,
 * or if the asset cannot be opened or parsed, the map stays empty and the getters find no value.
 * In debug builds init also logs every loaded entry.
 */
package com.melnetro.android.app.config;

import android.content.Context;
import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 项目配置文件
 */

public class ConfigProperties {

    private static final String TAG = "ConfigProperties";
    /**
     * Shared by all callers and never cleared, so a second init puts the same keys again and later
     * values replace earlier ones.
     */
    private static final Map<String, String> configMap;

    static {
        configMap = new LinkedHashMap<String, String>();
    }

    public static void init(Context context) {
        loadConfig(context, "config/config.ini");
        logConfig();
    }

    private static void loadConfig(Context context, String configPath) {
        Properties p = new Properties();
        InputStream stIn = null;
        try {
            stIn = context.getAssets().open(configPath);
            p.load(stIn);
            // Properties does not keep file order, so the map keeps the order in which entries are
            // copied here, not the order they were written in the file.
            for (Map.Entry<Object, Object> entry : p.entrySet()) {
                String key = entry.getKey().toString(), val = entry.getValue().toString();
                configMap.put(key, val);
            }
        } catch (IOException e) {
            LogUtils.d(TAG, "load error:" + configPath);
            e.printStackTrace();
        } finally {
            Utility.closeSafely(stIn);
        }
    }

    private static void logConfig() {
        if (!AppConfig.DEBUG || configMap.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, String>> iterator = configMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            LogUtils.d(TAG, entry.getKey() + "=" + entry.getValue());
        }
    }

    /**
     * 获取配置中的placeid
     */
    public static String getPlaceId() {
        return StringUtils.optVal(configMap.get("placeid"), "");
    }

    public static String getApiEnvironment() {
        return StringUtils.optVal(configMap.get("apiEnvironment"), "");
    }

    public static boolean isReleaseSwitchOn() {
        String value = configMap.get("switch_release");
        // Only the exact string "1" turns the switch on; a missing key or any other value, such as
        // "true", gives false.
        return TextUtils.equals("1", value);
    }

}
