/*
 * Reads one string value from the login4android config group, falling back to the caller's
 * default. A null or empty name skips the lookup, and any Throwable from the config client is
 * logged and also yields the default.
 */
package com.taobao.login4android.utils;

import android.text.TextUtils;

import com.taobao.login4android.log.LoginTLogAdapter;
import com.taobao.orange.OrangeConfig;

public class LoginConfig {
    public static final String TAG = "login.LoginConfig";
    /**
     * 配置中心的group name
     */
    public static final String CONFIG_GROUP_LOGIN = "login4android";
    public static final String LOGIN_URLS = "login_urls";
    public static final String LOGOUT_URLS = "logout_urls";

    public static String getConfig(String configName, String defaultValue) {
        String isSwitchOpen = defaultValue;
        if (!TextUtils.isEmpty(configName)) {
            try {
                isSwitchOpen = OrangeConfig.getInstance().getConfig(CONFIG_GROUP_LOGIN, configName, defaultValue);
                // The debug log records every successful read, including the value returned.
                LoginTLogAdapter.d(TAG, "LoginSwitch:getConfig, configName=" + configName + ", value=" + isSwitchOpen);
            } catch (Throwable e) {
                e.printStackTrace();
                LoginTLogAdapter.e(TAG, "LoginSwitch:getConfig, configName=" + configName, e);
                isSwitchOpen = defaultValue;
            }
        }
        return isSwitchOpen;
    }

}
