/*
 * Collects app-level request values: the version name, the first place id as och, the current
 * place id as ch, and the fixed platform type "1" as pt. It writes them under the keys ver, ch,
 * och and pt, either into a map or onto a URL. init must run first, or every field is still null.
 */
package com.melnetro.android.core.network.params;

import com.melnetro.android.app.VersionSettings;
import com.melnetro.android.app.config.ConfigProperties;
import com.melnetro.android.utils.AppUtils;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.StringUtils;

import java.util.Map;

public class AppParams {

    //平台类型，值为1
    private String platformType; //pt

    //app的版本号
    private String appVersion; //ver

    //渠道
    private String originChannel; //och

    //渠道
    private String channel; //ch

    /**
     * The values are read once here, so a place id that changes later is not picked up until init
     * runs again.
     */
    public void init() {
        platformType = "1";
        appVersion = AppUtils.getAppVersionName();
        originChannel = VersionSettings.getInstance().getFirstPlaceId();
        channel = ConfigProperties.getPlaceId();
    }

    /**
     * The user agent is not stored; it is fetched again on each call.
     */
    public String getUserAgent() {
        return NetworkUtils.getWebViewDefaultUserAgent();
    }

    public String getOriginChannel() {
        return originChannel;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppVersion() {
        return appVersion;
    }


    public void putParams(Map<String, String> paramsMap, boolean withEnc) {
        if (paramsMap == null) {
            return;
        }
        // och takes channel as its fallback value, while every other key falls back to an empty
        // string.
        paramsMap.put("ver", StringUtils.optVal(appVersion, ""));
        paramsMap.put("ch", StringUtils.optVal(channel, ""));
        paramsMap.put("och", StringUtils.optVal(originChannel, channel));
        paramsMap.put("pt", StringUtils.optVal(platformType, ""));
    }

    /**
     * Only och goes through optVal here; ver, ch and pt are passed raw, so what happens to a null
     * value depends on HttpUtils.addParam.
     */
    public String appendParams(String url, boolean withEnc) {
        url = HttpUtils.addParam(url, "ver", appVersion);
        url = HttpUtils.addParam(url, "ch", channel);
        url = HttpUtils.addParam(url, "och", StringUtils.optVal(originChannel, channel));
        url = HttpUtils.addParam(url, "pt", platformType);

        return url;
    }

}
