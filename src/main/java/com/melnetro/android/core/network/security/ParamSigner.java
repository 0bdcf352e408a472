/*
 * Produces the sign parameter for a URL request. The caller's params and the URL's own non-empty
 * query parameters are merged, entries with an empty key or value are dropped, and the rest are
 * sorted by key. They are then joined as key=value pairs separated by & and signed through
 * SecurityGuardWrapper. UrlSigner calls appendSign last, so encryption and common parameters
 * already in the URL are covered by the signature.
 */
package com.melnetro.android.core.network.security;

import android.net.Uri;
import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.LogUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * 对http请求参数进行签名
 */

public class ParamSigner {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Only the sign parameter is added to the URL; the params map is signed but not appended.
     */
    public static String appendSign(String url, Map<String, String> params) {
        String sign = computeSign(url, params);

        return HttpUtils.addParam(url, "sign", sign);
    }

    public static String computeSign(String url, Map<String, String> params) {
        Uri uri = Uri.parse(url);

       // URL query values are put after params, so on a duplicate name the URL value wins, while
       // an empty URL value is skipped and cannot overwrite.
       Map<String, String> combinedParams = new HashMap<>(5);
        if (params != null) {
            combinedParams.putAll(params);
        }

        Set<String> names = uri.getQueryParameterNames();
        for (String name : names) {
            String value = uri.getQueryParameter(name);
            if (!TextUtils.isEmpty(value)) {
                combinedParams.put(name, value);
            }
        }

        return signParams(combinedParams);
    }

    /**
     * 请求参数签名
     */
    private static String signParams(Map<String, String> allParams) {
        String signStr = "";

        // A null or empty map yields an empty string without calling the signer.
        if (allParams != null && allParams.size() > 0) {
            if (DEBUG) {
                LogUtils.d("MDSignUtil", "SignUtil#signParams  begin ======= ");
            }

            // Example: {b=2, a=1, c=""} sorts to a, b with c dropped, and the joined string is
            // a=1&b=2 once the trailing & is removed.
            TreeMap<String, String> sortedParams = sortParams(allParams, true);

            StringBuilder builder = new StringBuilder();
            Set<Entry<String, String>> entries = sortedParams.entrySet();
            for (Entry<String, String> entry : entries) {
                builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            builder.deleteCharAt(builder.lastIndexOf("&"));
            String sign = builder.toString();

            if (DEBUG) {
                LogUtils.i("MDSignUtil", "    sign value: " + sign);
            }

            // Null comes back here when the Security Guard signer throws.
            signStr = SecurityGuardWrapper.signHttpParams(sign);

            if (DEBUG) {
                LogUtils.i("MDSignUtil", "    final sign = " + signStr);
                LogUtils.d("MDSignUtil", "SignUtil#signParams  end ========= ");
            }
        }
        return signStr;
    }

    /**
     * Builds a TreeMap ordered ascending or descending by key, skipping and logging entries whose
     * key or value is empty; a null or empty input gives null.
     */
    private static TreeMap<String, String> sortParams(Map<String, String> paramsMap, final boolean ascending) {
        TreeMap<String, String> params = null;

        if (paramsMap != null && paramsMap.size() > 0) {
            params = new TreeMap<String, String>(new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return ascending ? s1.compareTo(s2) : s2.compareTo(s1);
                }
            });

            Set<Entry<String, String>> entrySet = paramsMap.entrySet();
            for (Entry<String, String> entry : entrySet) {
                String key = entry.getKey();
                String value = entry.getValue();

                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    LogUtils.e("MDSignUtil", "empty key:" + key + ", value:" + value);
                    continue;
                }
                params.put(key, entry.getValue());
            }
        }
        return params;
    }
}
