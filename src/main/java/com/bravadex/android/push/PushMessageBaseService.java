/*
 * Base service for Umeng push delivery. onMessage rebuilds a UMessage from the intent's body JSON
 * plus its separate id and task_id extras, then passes it to the subclass's onReceiveMessage.
 * Subclasses can call handleDefaultNotificationMessage to hand a message to the PushAgent's
 * current message handler. Once setNotificationCustomUIHandler has run, that handler is
 * PushMessageAgent's wrapper. Exceptions in either path are printed and dropped.
 */
package com.bravadex.android.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public abstract class PushMessageBaseService extends UmengMessageService {

    private static final String TAG = "PushMessageServiceBase";

    protected abstract void onReceiveMessage(Context context, UMessage msg);

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra(PushConstant.MESSAGE_BODY);
            // A null or malformed body throws here, so onReceiveMessage is skipped for that
            // intent.
            UMessage msg = new UMessage(new JSONObject(message));
            // The message id and task id are read from their own extras, not from the JSON body.
            msg.message_id = intent.getStringExtra("id");
            msg.task_id = intent.getStringExtra("task_id");
            if (PushMessageAgent.DEBUG) {
                Log.i(TAG, "============ onMessage() start =============");
                Log.d(TAG, "    message=" + message);
                Log.d(TAG, "    display_type=" + msg.display_type);
                Log.i(TAG, "============ onMessage() end =============");
            }
            onReceiveMessage(context, msg);
        } catch (Exception e) {
            e.printStackTrace();
            if (PushMessageAgent.DEBUG) {
                Log.e(TAG, "onMessage() Exception: " + e);
            }
        }
    }

    /**
     * 交给默认的消息处理器处理通知
     */
    public void handleDefaultNotificationMessage(Context context, UMessage msg) {
        try {
            // The message is displayed through the agent's message handler exactly as the SDK
            // would by default.
            PushAgent.getInstance(context).getMessageHandler()
                    .handleMessage(context, msg);
        } catch (Exception e) {
            e.printStackTrace();
            if (PushMessageAgent.DEBUG) {
                Log.e(TAG, "onMessage() Exception: " + e);
            }
        }
    }
}
