/*
 * Keeps install-related flags in a named settings store. The first time the singleton is built, it
 * records the app version and place id of that moment. After that, isFreshInstall compares that
 * stored version with the running one. The introduction flag is a plain read and write.
 */
package com.melnetro.android.app;

import android.text.TextUtils;

import com.melnetro.android.app.config.ConfigProperties;
import com.melnetro.android.utils.AppUtils;

/**
 * 与安装版本相关的设置：首次安装的版本与渠道号、引导页是否已展示。
 * 第一次创建时记下当前版本和渠道号，之后不再改变。
 */
public class VersionSettings extends BaseSettings {
    private static final String SETTINGS_NAME = "version_settings";
    private static final String KEY_FIRST_VERSION = "first_version";
    private static final String KEY_FIRST_PLACE_ID = "first_placeid";
    private static final String KEY_APP_INTRODUCTION_SHOWN = "app_introduction_shown";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile VersionSettings sInstance;

    private VersionSettings() {
        super(SETTINGS_NAME);
        // Only a store without a first_version key is written to, so an upgraded install keeps the
        // values from its first run.
        if (!containsKey(KEY_FIRST_VERSION)) {
            setString(KEY_FIRST_VERSION, AppUtils.getAppVersionName());
            // The place id is written together with the version under the same check. Both keys
            // therefore come from the same first run.
            setString(KEY_FIRST_PLACE_ID, ConfigProperties.getPlaceId());
        }
    }

    public static VersionSettings getInstance() {
        if (sInstance == null) {
            synchronized (VersionSettings.class) {
                if (sInstance == null) {
                    sInstance = new VersionSettings();
                }
            }
        }
        return sInstance;
    }

    public boolean isAppIntroductionShown() {
        return getBoolean(KEY_APP_INTRODUCTION_SHOWN, false);
    }

    public void setAppIntroductionShown(boolean shown) {
        setBoolean(KEY_APP_INTRODUCTION_SHOWN, shown);
    }

    /**
     * 当前版本就是首次安装的版本（不是从旧版本升级而来）
     */
    public boolean isFreshInstall() {
        // Equal only while the running version matches the stored first version. After any version
        // change this returns false for good, because the stored value is never rewritten.
        return TextUtils.equals(getString(KEY_FIRST_VERSION, ""), AppUtils.getAppVersionName());
    }

    /**
     * 首次安装时的渠道号
     */
    public String getFirstPlaceId() {
        return getString(KEY_FIRST_PLACE_ID, "");
    }
}
