/*
 * Keeps one static Context that any code can read but only this package can set; null until set.
 */
package com.melnetro.android.app;

import android.content.Context;

import com.melnetro.android.NoProGuard;

public class NativeContext implements NoProGuard {

    private static Context sAppContext = null;

    public static Context getAppContext() {
        return sAppContext;
    }

    static void setAppContext(Context appContext) {
        sAppContext = appContext;
    }

}
