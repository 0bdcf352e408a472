/*
 * Stand-in for Umeng's common SDK entry com.umeng.commonsdk.UMConfigure (not served by any
 * registry). Keeps the application context for the other Umeng stand-ins; nothing is sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.socialize.utils.ContextUtil;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        ContextUtil.setContext(context);
    }
}
