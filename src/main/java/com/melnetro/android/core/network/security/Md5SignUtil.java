/*
 * Produces the MD5 signature that RequestParamBuilder sends as sign: the payload and the signing
 * key are joined, key last, and hashed, with debug builds logging the result.
 */
package com.melnetro.android.core.network.security;

import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.security.MD5Util;

/**
 * MD5签名工具类
 */

public class Md5SignUtil {
    private static final boolean DEBUG = AppConfig.DEBUG;

    public static String computeMd5Sign(String data, String sign_key) {
        String signStr = "";
        // An empty string comes back only when both data and key are empty; one non-empty input is
        // enough to hash.
        if (!TextUtils.isEmpty(data) || !TextUtils.isEmpty(sign_key)) {

            if (DEBUG) {
                LogUtils.d("SignUtil", "SignUtil#signParams  begin ======= ");
            }

            String sign = data + sign_key;

            sign = MD5Util.toMd5(sign, false);
            sign = StringUtils.optVal(sign, "");

            signStr = sign;

            if (DEBUG) {
                LogUtils.i("SignUtil", "    final sign = " + sign);
                LogUtils.d("SignUtil", "SignUtil#signParams  end ========= ");
            }
        }
        return signStr;
    }
}
