// Stand-in for the Ali user SDK's AppInfo (not served). The apdid and umid tokens come from Alipay's device-id and
// Security Guard services, absent here, so both are null.
package com.ali.user.mobile.info;

public class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getApdid() {
        return null;
    }

    public String getUmidToken() {
        return null;
    }
}
