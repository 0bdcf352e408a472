/*
 * getInstance creates one shared instance on first use. release clears it, so the next getInstance
 * builds a fresh one. Both methods synchronize on the class.
 */
package com.melnetro.android.features.msgcenter;

/**
 * 消息中心的全局实例；主界面销毁时释放，下次用到时重建。
 */
public class MsgCenterManager {

    private static MsgCenterManager sInstance;

    public static synchronized MsgCenterManager getInstance() {
        if (sInstance == null) {
            sInstance = new MsgCenterManager();
        }
        return sInstance;
    }

    public static synchronized void release() {
        sInstance = null;
    }
}
