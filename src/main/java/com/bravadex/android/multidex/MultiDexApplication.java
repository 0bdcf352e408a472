/*
 * Application base class that runs MultiDexHelper's install logic as soon as its base context is
 * attached.
 */
package com.bravadex.android.multidex;

import android.app.Application;
import android.content.Context;

/**
 * 支持 MultiDex 的基类  Application。
 */
public class MultiDexApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDexHelper.attachBaseContextOrReturn(this);
    }

    /**
     * True only when multidex is enabled and this process is the install process.
     */
    public boolean isDexInstallProcess() {
        return MultiDexConfig.isMultiDexEnabled() && MultiDexHelper.isDexInstallProcess(this);
    }

}
