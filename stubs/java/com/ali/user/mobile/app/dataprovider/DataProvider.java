// Stand-in for the Ali user SDK's data provider (not served): the app facts the login SDK reads.
// Phone ids and the app key come from device and Security Guard services absent here, so they are
// null.
package com.ali.user.mobile.app.dataprovider;

import android.content.Context;

import com.ut.device.UTDevice;

public class DataProvider {
    protected Context context;
    protected String ttid;
    protected String appVersion;
    protected int envType;
    protected boolean isTaobaoApp;
    protected int site;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTTID(String ttid) {
        this.ttid = ttid;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEnvType(int envType) {
        this.envType = envType;
    }

    public boolean isTaobaoApp() {
        return isTaobaoApp;
    }

    public int getSite() {
        return site;
    }

    public String getTTID() {
        return ttid;
    }

    public String getImei() {
        return null;
    }

    public String getImsi() {
        return null;
    }

    public String getDeviceId() {
        return context == null ? null : UTDevice.getUtdid(context);
    }

    public String getAppkey() {
        return null;
    }

    public int getEnvType() {
        return envType;
    }
}
