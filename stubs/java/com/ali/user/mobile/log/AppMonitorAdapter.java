// Stand-in for the Ali user SDK's AppMonitorAdapter (not served): success and failure counts of a step,
// written to logcat as no monitoring service is here.
package com.ali.user.mobile.log;

import android.util.Log;

public class AppMonitorAdapter {
    private static final String TAG = "AppMonitorAdapter";

    public static void commitSuccess(String module, String point) {
        Log.i(TAG, "success " + module + "/" + point);
    }

    public static void commitFail(String module, String point, String errorCode, String errorMessage) {
        Log.i(TAG, "fail " + module + "/" + point + " " + errorCode + " " + errorMessage);
    }
}
