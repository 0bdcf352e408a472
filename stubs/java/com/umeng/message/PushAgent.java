/*
 * Stand-in for Umeng push's com.umeng.message.PushAgent (not served by any registry). The push
 * server is absent here: registration and alias calls report failure and there is no device
 * token. Handlers, the push service class and the on/off switch are kept for the messages a host
 * hands to UmengMessageService; the display settings (no-disturb, mute, count, check) are accepted
 * and not applied.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.socialize.utils.ContextUtil;

public class PushAgent {

    public static boolean DEBUG = false;

    private static final String NO_SERVICE = "推送服务不可用";

    private static PushAgent sInstance;

    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mNotificationClickHandler = new UmengNotificationClickHandler();
    private Class<? extends UmengMessageService> mPushIntentServiceClass;
    private boolean mEnabled = true;

    public static synchronized PushAgent getInstance(Context context) {
        ContextUtil.setContext(context);
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", NO_SERVICE);
        }
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler != null ? handler : new UmengMessageHandler();
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler != null ? handler : new UmengNotificationClickHandler();
    }

    UmengNotificationClickHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        mPushIntentServiceClass = serviceClass;
    }

    Class<? extends UmengMessageService> getPushIntentServiceClass() {
        return mPushIntentServiceClass;
    }

    public void setPushCheck(boolean check) {
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        if (callBack != null) {
            callBack.onMessage(false, NO_SERVICE);
        }
    }

    public String getRegistrationId() {
        return "";
    }

    public void enable(IUmengCallback callback) {
        mEnabled = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void disable(IUmengCallback callback) {
        mEnabled = false;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    boolean isEnabled() {
        return mEnabled;
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void setMuteDurationSeconds(int seconds) {
    }

    public void setDisplayNotificationNumber(int number) {
    }
}
