package com.melnetro.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 本机号码
 */
public final class PhoneNumberUtils {
    private PhoneNumberUtils() {
    }

    /**
     * @return 本机号码；没有权限或取不到时返回空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm != null ? tm.getLine1Number() : null;
            return number != null ? number : "";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
