/*
 * Reads the IMEI and the SIM operator code from TelephonyManager. A missing service, a null value
 * or a runtime failure becomes an empty string, so neither method returns null.
 */
package com.melnetro.android.utils.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备号与运营商
 */
public final class DeviceId {
    private DeviceId() {
    }

    /**
     * @return IMEI；没有电话权限或取不到时返回空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            return imei != null ? imei : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * @return SIM 卡运营商代码（MCC+MNC），取不到时返回空串
     */
    public static String getISP(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm != null ? tm.getSimOperator() : null;
            return operator != null ? operator : "";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
