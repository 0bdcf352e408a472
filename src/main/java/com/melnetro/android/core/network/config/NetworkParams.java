/*
 * Lazily created singleton that gathers the common request parameters from app, device and user
 * sources. The constructor runs initParams, which creates and initializes the device and app
 * parts; the user part needs no init because it reads its values on each call. getParams and
 * appendParams pass withEnc through to each part, and the remaining getters delegate to the app or
 * device part.
 */
package com.melnetro.android.core.network.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetro.android.core.network.params.AppParams;
import com.melnetro.android.core.network.params.DeviceParams;
import com.melnetro.android.core.network.params.UserParams;

import java.util.HashMap;
import java.util.Map;

public class NetworkParams {

    private AppParams appParams;

    private DeviceParams deviceParams;

    private UserParams userParams;

    /**
     * volatile is required for the double-checked locking below, so another thread never sees a
     * reference to a partly constructed instance.
     */
    private static volatile NetworkParams instance = null;

    private NetworkParams() {
        initParams();
    }

    public static NetworkParams getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops a second
        // thread that waited on the lock from building another instance.
        if (null == instance) {
            synchronized (NetworkParams.class) {
                if (null == instance) {
                    instance = new NetworkParams();
                }
            }
        }
        return instance;
    }

    private void initParams() {
        deviceParams = new DeviceParams();
        deviceParams.init();

        appParams = new AppParams();
        appParams.init();

        userParams = new UserParams();
    }

    @NonNull
    public Map<String, String> getParams(boolean withEnc) {
        // A new map is built on each call, so the ts value from UserParams is current each time.
        // The three parts write distinct keys (ver, ch, och and pt; os, mt, net, wh and utdId; tk,
        // uid and ts), so the order of the calls does not change the result.
        Map<String, String> paramsMap = new HashMap<>();
        appParams.putParams(paramsMap, withEnc);
        deviceParams.putParams(paramsMap, withEnc);
        userParams.putParams(paramsMap, withEnc);

        return paramsMap;
    }

    public String appendParams(String url, boolean withEnc) {
        String ret = url;

        // A null or empty url yields "" with nothing appended. If any part is null, the url is
        // returned unchanged; otherwise it passes through the app, device and user appenders in
        // turn.
        if (TextUtils.isEmpty(url)) {
            ret = "";
        } else if (appParams != null && deviceParams != null && userParams != null) {
            ret = appParams.appendParams(url, withEnc);
            ret = deviceParams.appendParams(ret, withEnc);
            ret = userParams.appendParams(ret, withEnc);
        }

        return ret;
    }

    public String getOriginChannel() {
        return appParams.getOriginChannel();
    }

    public String getChannel() {
        return appParams.getChannel();
    }

    public String getAppVersion() {
        return appParams.getAppVersion();
    }

    public String getUserAgent() {
        return appParams.getUserAgent();
    }

    public String getUtdId() {
        return deviceParams.getUtdId();
    }

    public String getImei() {
        return deviceParams.getImei();
    }

    public String getOsVersion() {
        return deviceParams.getOsVersion();
    }

    public String getModel() {
        return deviceParams.getModel();
    }

    public String getManufacturer() {
        return deviceParams.getManufacturer();
    }

    public String getScreenSize() {
        return deviceParams.getScreenSize();
    }

    /**
     * Only the network environment is re-read; every other device value keeps what init stored.
     */
    public void refreshNetEnv() {
        deviceParams.refreshNetEnv();
    }

}
