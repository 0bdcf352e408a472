// Stand-in for Orange's OrangeConfig (Alibaba remote config SDK, not served). No config server is
// reached here, so every lookup answers its default.
// init joins the project's ConfigXcmdListener to the mtop xcmd channel, as Orange does.
package com.taobao.orange;

import android.content.Context;

import com.taobao.orange.xcmd.ConfigXcmdListener;

import mtopsdk.mtop.xcommand.XcmdEventMgr;

public class OrangeConfig {
    private static final OrangeConfig INSTANCE = new OrangeConfig();
    private final ConfigXcmdListener xcmdListener = new ConfigXcmdListener();

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        XcmdEventMgr.getInstance().addOrangeXcmdListener(xcmdListener);
    }

    public String getConfig(String groupName, String key, String defaultValue) {
        return defaultValue;
    }
}
