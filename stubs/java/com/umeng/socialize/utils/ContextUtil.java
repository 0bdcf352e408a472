/*
 * Stand-in for Umeng's com.umeng.socialize.utils.ContextUtil (the Umeng SDKs are not served by any
 * registry). Holds the application context that the other Umeng stand-ins are given
 * (UMConfigure.init, UMShareAPI.get, PushAgent.getInstance).
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {

    private static Context sContext;

    public static void setContext(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getPackageName() {
        return sContext.getPackageName();
    }
}
