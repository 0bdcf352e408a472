/*
 * Builds request URLs. The search URLs append the URL-encoded keyword to a web URL looked up in
 * EnvManager. The account and payment URLs join a fixed path to the host that EnvManager resolves
 * for "account" or "spay".
 */
package com.melnetro.android.app.api;

import android.os.SystemClock;

import com.melnetro.android.utils.HttpUtils;

public class ConfigKeys {

    public static String getSearchSuggestUrl(String keyword) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(EnvManager.getInstance().getWebUrl("searchSuggest"));
        // No separator is added between the base URL and the encoded keyword.
        urlBuilder.append(HttpUtils.urlencode(keyword));
        return urlBuilder.toString();
    }

    public static String getSearchResultUrl(String keyword) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(EnvManager.getInstance().getWebUrl("searchResult"));
        // The result has the form base + "keyword/" + encoded keyword, followed by the
        // keyword_time parameter.
        urlBuilder.append("keyword/");
        urlBuilder.append(HttpUtils.urlencode(keyword));
        String url = urlBuilder.toString();

        // keyword_time is SystemClock.elapsedRealtime(), milliseconds since boot, so repeated
        // searches for one keyword produce different URLs.
        return HttpUtils.addParam(url, "keyword_time", String.valueOf(SystemClock
                .elapsedRealtime()));
    }

    public static String getLogoutUrl() {
        String domain = "account";
        String path = "/andapi/auth/logout";
        return EnvManager.getInstance().getUrl(domain, path);
    }

    public static String getProfileDetailUrl() {
        String domain = "account";
        String path = "/andapi/profile/detail";
        return EnvManager.getInstance().getUrl(domain, path);
    }

    public static String getPayWayUrl() {
        String domain = "spay";
        String path = "/andapi/andpay/payway";
        return EnvManager.getInstance().getUrl(domain, path);
    }

    public static String getPriceListUrl() {
        String domain = "spay";
        String path = "/andapi/andpay/pricelist";
        return EnvManager.getInstance().getUrl(domain, path);
    }

    public static String getCreateOrderUrl() {
        String domain = "spay";
        String path = "/andapi/andpay/create";
        return EnvManager.getInstance().getUrl(domain, path);
    }

    public static String getBuyBookUrl() {
        String domain = "spay";
        String path = "/andapi/andpay/buybook";
        return EnvManager.getInstance().getUrl(domain, path);
    }
}
