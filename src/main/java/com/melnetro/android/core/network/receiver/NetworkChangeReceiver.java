/*
 * Reacts to network-change broadcasts: when the app holds its default permissions it refreshes the
 * shared NetworkParams environment and, if a connection is now up, starts a read-time sync.
 */
package com.melnetro.android.core.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivatec.feature.readtime.ReadTimeSyncManager;
import com.melnetro.android.app.PermissionHelper;
import com.melnetro.android.core.network.config.NetworkParams;
import com.melnetro.android.utils.NetworkUtils;

/**
 * 网络发生变化就刷新下网络环境
 */

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (PermissionHelper.hasDefaultPermission(context)) {
            NetworkParams.getInstance().refreshNetEnv();

            // Sync is skipped while offline, so a disconnect only refreshes the environment.
            if (NetworkUtils.isNetworkConnected()) {
                ReadTimeSyncManager.sync();
            }
        }
    }
}
