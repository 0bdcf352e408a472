/*
 * Builds the form fields for a request body. Each param becomes a field of one JSON object, with
 * values that look like JSON objects or arrays nested as parsed JSON. The JSON text is MD5-signed
 * with the caller's key and, when the shared switch is on, AES-encrypted. The result carries sign,
 * data and the encryption flags. The switch starts on, can be changed with setEncryptOn, and is
 * also read by UrlSigner through isEncryptOn.
 */
package com.melnetro.android.core.network.security;

import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestParamBuilder {
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Process-wide switch read by both buildRequestParams and UrlSigner.
     */
    private static boolean encryptEnabled = true;

    public static boolean isOneFlag(String flag) {
        return "1".equals(flag);
    }

    public static HashMap<String, String> buildRequestParams(HashMap<String, String> params, String sign_key) {
        HashMap<String, String> requestParams = new HashMap<>();

        // Null or empty params give an empty map with no sign or data entry.
        if (params == null || params.isEmpty()) {
            return requestParams;
        }

        boolean needEncrypt = isEncryptOn();
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                Object valueObject = parseJsonValue(entry.getValue());

                jsonObject.put(entry.getKey(), valueObject);
            }

            String data = jsonObject.toString();
            // The signature is taken over the plain JSON, before any encryption.
            String sign = Md5SignUtil.computeMd5Sign(data, sign_key);

            String dataForPost;
            if (needEncrypt) {
                dataForPost = AesEncryptor.encryptAes(data);
            } else {
                dataForPost = data;
            }

            // If encryption turns non-empty JSON into nothing, the IllegalStateException is not
            // caught by the JSONException handler below, so the request fails instead of sending
            // plain data.
            if (needEncrypt && TextUtils.isEmpty(dataForPost) && !TextUtils.isEmpty(data)) {
                throw new IllegalStateException("request params need encrypt!");
            }

            requestParams.put("sign", sign);
            requestParams.put("data", dataForPost);

            if (DEBUG) {
                // Debug builds also send the unencrypted JSON.
                requestParams.put("rawdata", data);
            }

            if (needEncrypt) {
                requestParams.put("encryptType", "2");
                requestParams.put("encryptParam", "data:token:cdid:utdId");
            } else {
                requestParams.put("encryptType", "-1");
                requestParams.put("encryptParam", "");
            }


            if (DEBUG) {
                LogUtils.d("HttpRequestUtils", "HttpRequestUtils#getRequestParams begin ======= ");
                for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                    LogUtils.i("HttpRequestUtils", "    " + entry.getKey() + " : " + entry.getValue());
                }
                LogUtils.d("HttpRequestUtils", "HttpRequestUtils#getRequestParams end ========= ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return requestParams;
    }

    /**
     * Turns a value starting with { into a JSONObject and one starting with [ into a JSONArray;
     * unparsable text such as {bad stays a string. A null value goes into JSONObject.put, which
     * removes that key from the data.
     */
    private static Object parseJsonValue(String value) {
        Object valueObject = value;
        if (!TextUtils.isEmpty(value)) {
            if (value.startsWith("{")) {
                try {
                    valueObject = new JSONObject(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (value.startsWith("[")) {
                try {
                    valueObject = new JSONArray(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return valueObject;
    }

    public static boolean isEncryptOn() {
        return encryptEnabled;
    }

    public static void setEncryptOn(boolean on) {
        encryptEnabled = on;
    }
}
