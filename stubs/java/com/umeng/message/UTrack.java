/*
 * Stand-in for Umeng push's com.umeng.message.UTrack (not served by any registry). The push
 * statistics server is absent here: click and dismiss tracking is dropped.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static UTrack sInstance;

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }

    public static synchronized UTrack getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UTrack();
        }
        return sInstance;
    }

    public void trackMsgClick(UMessage msg) {
    }

    public void trackMsgDismissed(UMessage msg) {
    }
}
