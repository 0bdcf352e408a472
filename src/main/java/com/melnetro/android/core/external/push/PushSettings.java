/*
 * Reads the push on/off preference, which counts as on until a value is stored.
 */
package com.melnetro.android.core.external.push;

import com.melnetro.android.utils.PreferenceUtils;

/**
 * 推送开关，默认开启
 */
public class PushSettings {
    private static final String KEY_PUSH_ENABLED = "pref_key_push_enabled";

    public static boolean isPushEnabled() {
        return PreferenceUtils.getBoolean(KEY_PUSH_ENABLED, true);
    }
}
