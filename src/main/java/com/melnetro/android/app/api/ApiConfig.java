/*
 * Snapshot of one environment's API settings parsed from JSON: a list of hosts per domain key, a
 * web URL per key, and a set of allowed domains. fromJson never returns null. Empty input or a
 * parse error leaves the unfilled fields null, and the getters turn misses into null, "" or null.
 */
package com.melnetro.android.app.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.ApiConfigParser;
import com.melnetro.android.utils.LogUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class ApiConfig {

    private ApiConfig() {
    }

    private String apiEnv;
    private Map<String, JSONArray> apiDomains;
    private Map<String, String> webUrls;
    private Set<String> whiteDomains;

    JSONArray getApiDomains(String key) {
        // A null or empty map, an empty key, or a key with no entry all give null.
        if (apiDomains != null && !apiDomains.isEmpty() && !TextUtils.isEmpty(key)) {
            return apiDomains.get(key);
        }
        return null;
    }

    String getWebUrl(String key) {
        // A failed guard gives "", but a key missing from a non-empty map still gives null from
        // Map.get.
        if (webUrls != null && !webUrls.isEmpty() && !TextUtils.isEmpty(key)) {
            return webUrls.get(key);
        }
        return "";
    }

    Set<String> getWhiteDomains() {
        // May be null when the JSON was empty or could not be parsed.
        return whiteDomains;
    }

    @NonNull
    static ApiConfig fromJson(String apiEnv, String jsonStr) {
        // With an empty environment or empty JSON, every field, including apiEnv, is null.
        if (TextUtils.isEmpty(apiEnv) || TextUtils.isEmpty(jsonStr)) {
            return new ApiConfig();
        }
        Map<String, JSONArray> apiDomains = null;
        Map<String, String> webUrls = null;
        Set<String> whiteDomains = null;

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Expected shape:
            // {"apiDomains":{"account":[...]},"webUrl":{"searchSuggest":"..."},"whiteDomains":[...]}.
            // The opt getters give null for a missing or wrongly typed key instead of throwing.
            JSONObject domains = jsonObject.optJSONObject("apiDomains");
            JSONObject urls = jsonObject.optJSONObject("webUrl");
            JSONArray whites = jsonObject.optJSONArray("whiteDomains");

            apiDomains = ApiConfigParser.parseArrayMap(domains);
            webUrls = ApiConfigParser.parseStringMap(urls);
            whiteDomains = ApiConfigParser.parseStringSet(whites);

        } catch (Throwable t) {
            t.printStackTrace();
            if (AppConfig.DEBUG) {
                LogUtils.d("APIConfig", "APIConfig.fromJson: exception = " + Log
                        .getStackTraceString(t));
            }
        }

        ApiConfig apiConfig = new ApiConfig();
        apiConfig.apiEnv = apiEnv;
        apiConfig.apiDomains = apiDomains;
        apiConfig.webUrls = webUrls;
        apiConfig.whiteDomains = whiteDomains;

        return apiConfig;
    }

    @Override
    public String toString() {
        return "APIConfig{" +
                "mApiEnv='" + apiEnv + '\'' +
                ", mApiDomains=" + apiDomains +
                ", mWebUrls=" + webUrls +
                ", mWhiteDomains=" + whiteDomains +
                '}';
    }
}
