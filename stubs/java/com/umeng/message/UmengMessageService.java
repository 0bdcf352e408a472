/*
 * Stand-in for Umeng push's com.umeng.message.UmengMessageService (not served by any registry).
 * The push channel is absent here; its host hands messages to the app by starting this service
 * (the subclass declared in the manifest) with the message JSON in the extra "body", plus "id" and
 * "task_id". Each intent reaches onMessage on a worker thread, as the SDK delivers it, unless push
 * was turned off with PushAgent.disable. An intent with ACTION_NOTIFICATION_CLICK
 * comes from a notification shown by UmengMessageHandler and goes to the click handler instead.
 */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public abstract class UmengMessageService extends IntentService {

    static final String ACTION_NOTIFICATION_CLICK = "com.umeng.message.action.NOTIFICATION_CLICK";

    public UmengMessageService() {
        super("UmengMessageService");
    }

    public abstract void onMessage(Context context, Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        PushAgent agent = PushAgent.getInstance(this);
        if (ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
            try {
                UMessage msg = new UMessage(new JSONObject(intent.getStringExtra("body")));
                agent.getNotificationClickHandler().handleMessage(this, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (agent.isEnabled()) {
            onMessage(this, intent);
        }
    }
}
