/*
 * Reports the type of the connected network through the system connectivity service, and gives
 * null whenever that type cannot be known or no network is connected.
 */
package com.melnetro.android.core.downloads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 系统状态：当前网络类型
 */
public class RealSystemFacade {
    private final Context mContext;

    public RealSystemFacade(Context context) {
        // Keeps the application context when there is one, so the facade does not hold on to an
        // Activity passed in.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @return 当前可用网络的类型（ConnectivityManager.TYPE_*），无网络时为 null
     */
    public Integer getActiveNetworkType() {
        ConnectivityManager connectivity =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return null;
        }
        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        // Network info can be present without a connection, and both that and no info at all count
        // as no network.
        if (activeInfo == null || !activeInfo.isConnected()) {
            return null;
        }
        return activeInfo.getType();
    }
}
