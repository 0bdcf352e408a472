/*
 * Prepares a GET URL in three ordered steps. It first adds encryption parameters, encrypting each
 * param value through SecurityGuardWrapper when the shared switch in RequestParamBuilder is on. It
 * then appends common parameters from NetworkParams. It finally appends a sign from ParamSigner,
 * so the signature covers everything added before it.
 */
package com.melnetro.android.core.network.security;

import com.melnetro.android.core.network.config.NetworkParams;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.Utility;

import java.util.Map;
import java.util.Set;

public class UrlSigner {

    public static String signUrl(String url, Map<String, String> params) {
        String encryptedUrl;
        if (params == null || params.isEmpty()) {
            encryptedUrl = addDefaultEncryptParams(url);
        } else {
            encryptedUrl = encryptParams(url, params);
        }

        url = NetworkParams.getInstance().appendParams(encryptedUrl, false);

        url = ParamSigner.appendSign(url, params);

        return url;
    }

    public static String addDefaultEncryptParams(String url) {
        // With no params, encryptType is 1 if the switch is on and -1 if not, and encryptParam is
        // always empty.
        url = HttpUtils.addParam(url, "encryptType", isEncryptEnabled() ? "1" : "-1");
        url = HttpUtils.addParam(url, "encryptParam", "");

        return url;
    }

    public static String encryptParams(String url, Map<String, String> params) {
        String encrypted;
        if (params == null || params.isEmpty() || !isEncryptEnabled()) {

            encrypted = addDefaultEncryptParams(url);
        } else {
            Set<Map.Entry<String, String>> entries = params.entrySet();

            StringBuilder encryptParam = new StringBuilder();
            for (Map.Entry<String, String> entry : entries) {
                // Values are replaced inside the caller's map, so the later ParamSigner.appendSign
                // call signs the encrypted values.
                entry.setValue(SecurityGuardWrapper.encryptHttpContent(entry.getValue()));
                // Example: keys a and b give encryptParam a:b:, in the map's iteration order.
                encryptParam.append(entry.getKey()).append(":");
            }

            url = HttpUtils.addParam(url, "encryptType", "1");
            encrypted = HttpUtils.addParam(url, "encryptParam", encryptParam.toString());
        }
        return encrypted;
    }

    private static boolean isEncryptEnabled() {
        return RequestParamBuilder.isEncryptOn();
    }

    public static long getTimestamp() {
        return Utility.getSystemTimeSeconds();
    }

}
