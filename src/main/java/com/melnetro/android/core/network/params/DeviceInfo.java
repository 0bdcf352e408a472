package com.melnetro.android.core.network.params;

import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.network.config.NetworkParams;
import com.melnetro.android.utils.NetworkUtils;

/**
 * The device and app facts that pages such as feedback send along, read from NetworkParams and
 * the current network.
 */
public class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    private NetworkParams params() {
        return NetworkParams.getInstance();
    }

    public String getImei() {
        return params().getImei();
    }

    public String getAppVersion() {
        return params().getAppVersion();
    }

    public String getUserAgent() {
        return params().getUserAgent();
    }

    /** Maker and model of the device. */
    public String getMachineInfo() {
        return params().getManufacturer() + " " + params().getModel();
    }

    /** Version of the system the app runs on. */
    public String getBuildInfo() {
        return params().getOsVersion();
    }

    /** Class of the current network, e.g. wifi, 4g or nonet. */
    public String getNetworkName() {
        return NetworkUtils.getCurrentNetEnv(MelneTroApplication.getAppContext());
    }

    public String getScreenSize() {
        return params().getScreenSize();
    }

    /** The channel the app was distributed through. */
    public String getSoftId() {
        return params().getChannel();
    }

    /** The device's install id. */
    public String getSn() {
        return params().getUtdId();
    }
}
