/*
 * Parses the custom payload of a push message into its jump data, an optional version range and an
 * ignorable flag, and checks the app version against that range.
 */
package com.melnetro.android.core.external.push;

import android.text.TextUtils;

import com.melnetro.android.utils.AppUtils;

import org.json.JSONObject;

/**
 * 推送消息的自定义数据：跳转数据、适用的版本范围、关闭推送时能否忽略
 */
public class PushConfig {
    private String data;
    private String minVersion;
    private String maxVersion;
    private boolean ignorable = true;

    /**
     * Empty input leaves data null and ignorable true; a payload that is not JSON is kept whole as
     * the data, and JSON without a data field also uses the whole payload.
     */
    public PushConfig(String custom) {
        if (TextUtils.isEmpty(custom)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(custom);
            data = json.optString("data", custom);
            minVersion = json.optString("minVer", null);
            maxVersion = json.optString("maxVer", null);
            ignorable = json.optBoolean("ignorable", true);
        } catch (Exception e) {
            data = custom;
        }
    }

    public boolean isIgnorable() {
        return ignorable;
    }

    /**
     * 当前版本在 [minVer, maxVer] 之内；未给出的边界不限
     */
    public boolean isVersionMatched() {
        // A bound that is null or empty always passes, and a max equal to the app version name
        // passes too, because isLowerThanApp is false for an exact match.
        boolean aboveMin = TextUtils.isEmpty(minVersion) || !AppUtils.isVersionHigher(minVersion);
        boolean belowMax = TextUtils.isEmpty(maxVersion) || !isLowerThanApp(maxVersion);
        return aboveMin && belowMax;
    }

    private static boolean isLowerThanApp(String version) {
        return !TextUtils.equals(version, AppUtils.getAppVersionName()) && !AppUtils.isVersionHigher(version);
    }

    public String getData() {
        return data;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }
}
