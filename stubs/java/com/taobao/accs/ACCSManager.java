// Stand-in for ACCS's ACCSManager (Alibaba push channel SDK, not served). No ACCS connection
// exists here: sent data goes nowhere (logged, null data id). Services register a data listener,
// and onData hands received data to the listener of its service, as the channel does when a
// message arrives.
package com.taobao.accs;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ACCSManager {
    private static final String TAG = "ACCSManager";
    private static final Map<String, AccsDataListener> LISTENERS = new ConcurrentHashMap<String, AccsDataListener>();

    public interface AccsDataListener {
        void onData(String serviceId, String userId, String dataId, byte[] data);
    }

    public static void registerDataListener(Context context, String serviceId, AccsDataListener listener) {
        LISTENERS.put(serviceId, listener);
    }

    /** Returns the data id of a sent message; null, as nothing can be sent without a channel. */
    public static String sendData(Context context, String userId, String serviceId, byte[] data, String dataId) {
        Log.i(TAG, "no ACCS channel, not sent: service=" + serviceId + " dataId=" + dataId);
        return null;
    }

    /** Delivers data received for a service; false when no listener is registered for it. */
    public static boolean onData(String serviceId, String userId, String dataId, byte[] data) {
        AccsDataListener listener = LISTENERS.get(serviceId);
        if (listener == null) {
            return false;
        }
        listener.onData(serviceId, userId, dataId, data);
        return true;
    }
}
