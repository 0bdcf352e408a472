// Stand-in for Orange's ConfigCenter (Alibaba remote config SDK, not served). Orange fetches its
// config index from the CDN an xcmd names; that CDN is on the internet and not reached here, so the
// request is only logged and no config changes.
package com.taobao.orange;

import com.taobao.orange.util.OLog;

public class ConfigCenter {
    private static final String TAG = "ConfigCenter";
    private static final ConfigCenter INSTANCE = new ConfigCenter();

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    public void updateIndex(String url, String md5) {
        OLog.i(TAG, "index not fetched, no config server here", "url", url, "md5", md5);
    }
}
