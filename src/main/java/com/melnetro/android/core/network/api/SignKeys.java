/*
 * Returns the signing key for an index by delegating to AppRuntime.getSignKey; when
 * AppConfig.DEBUG is set, only the index is logged, not the key.
 */
package com.melnetro.android.core.network.api;

import com.melnetro.android.AppConfig;
import com.melnetro.android.AppRuntime;
import com.melnetro.android.utils.LogUtils;

/**
 * 签名
 */
public final class SignKeys {
    /**
     * 获取签名信息
     */
    public static String getSignKey(int index) {
        String signKey = AppRuntime.getSignKey(index);
        if (AppConfig.DEBUG) {
            LogUtils.i("SignConstants", "SignConstants#getSignKey(), index = " + index);
        }

        return signKey;
    }
}
