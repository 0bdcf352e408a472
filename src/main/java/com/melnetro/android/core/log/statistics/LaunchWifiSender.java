/*
 * Queues a send of stored statistics logs in two cases: when a connectivity broadcast shows the
 * active network is Wi-Fi, and when the launch event log passes through onReceiveLog. The
 * constructor registers the network receiver, and beforeKillProcess unregisters it.
 */
package com.melnetro.android.core.log.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.core.log.statistics.model.LogInfo;

/**
 * (一)启动之后及使用过程中Wifi网络变化后的日志发送
 */
abstract public class LaunchWifiSender extends BaseSender {
    private static final String TAG = "LaunchWifiSender";
    private BroadcastReceiver networkReceiver;

    public LaunchWifiSender(Context context, StatisticsConfig config) {
        super(context, config);
        mContext = context;
        init();
    }

    private void init() {
        // Fires on every connectivity change; a null or non-Wi-Fi active network, as after a
        // disconnect, queues nothing.
        networkReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getApplicationContext().getSystemService(
                                Context.CONNECTIVITY_SERVICE);
                NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();
                if (netWorkInfo != null
                        && netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // Only the main process queues a send, so other processes that build this
                    // sender start no uploads of their own.
                    if (BaseApplication.isMainProcess()) {
                        addSendLogTask();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onReceiveLog(LogInfo log) {
        super.onReceiveLog(log);
        // Matches type "event" with event id "-1", the values StatisticsHelper.getLaunchLog sets,
        // so each session start triggers one send attempt after super has taken the log.
        if (log != null && "-1".equals(log.getEventId()) && "event".equals(log.getLogType())) {//启动后尝试发送日志
            addSendLogTask();
        }
    }

    @Override
    public void beforeKillProcess() {
        super.beforeKillProcess();
        // Unregistering a receiver that is no longer registered throws IllegalArgumentException,
        // so this must run at most once per instance.
        mContext.unregisterReceiver(networkReceiver);
    }
}
