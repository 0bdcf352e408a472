/*
 * Turns a clicked push notification into an in-app scheme launch. dealWithCustomAction posts the
 * message's custom JSON to the main handler. There dispatchJumpPage reads the schema field, using
 * the nav link when the field is empty or missing or the JSON is invalid. It then starts an intent
 * limited to this app's package, whose data is that link or, for any other scheme or host, the nav
 * link.
 */
package com.mivatec.core.external.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.push.INotificationClickHandler;
import com.bravadex.android.push.PushMessageAgent;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.utils.LogUtils;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击通知后对应的跳转处理类
 */
public class PushClickHandler implements INotificationClickHandler {

    public static final boolean DEBUG = PushMessageAgent.DEBUG;

    /**
     * 当自定义通知的Action被点击时调用
     *
     * @param context 上下文
     * @param msg     含有自定义数据的消息对象
     */
    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        if (DEBUG) {
            LogUtils.i("NotificationClickHandler", "NotificationClickHandler dealWithCustomAction()");
        }
        postDispatch(context, msg.custom, "push");
    }

    /**
     * 异步处理分发
     */
    private void postDispatch(final Context context, final String customData, final String from) {
        // Dispatch errors are printed and swallowed inside the posted task.
        MelneTroApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    dispatchJumpPage(context, customData, from);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理分发跳转
     */
    private void dispatchJumpPage(Context context, String customData, String from) {
        if (DEBUG) {
            LogUtils.i(_LOG_TAG, "dispatchJumpPage: start======");
            LogUtils.i(_LOG_TAG, "       from: " + from);
            LogUtils.i(_LOG_TAG, "       customData: " + customData);
        }

        String schemaUrl;
        try {
            JSONObject jsonObject = new JSONObject(customData);
            // optString returns an empty string for a missing key, so a missing schema and an
            // empty one both fall back.
            schemaUrl = jsonObject.optString("schema");
            if (TextUtils.isEmpty(schemaUrl)) {
                schemaUrl = "mivatec://nav";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            schemaUrl = "mivatec://nav";
        }
        Uri schemaUri = Uri.parse(schemaUrl);
        final Intent intent = new Intent();
        // The package and data let the system resolve the intent to an activity of this app that
        // handles the scheme. NEW_TASK is required when starting an activity from a non-activity
        // context.
        intent.setPackage(context.getPackageName());
        if ("mivatec".equals(schemaUri.getScheme())
                && "nav".equals(schemaUri.getHost())) {
            intent.setData(schemaUri);
        } else {
            //不是miaodu://nav的schema，统一跳转到miaodu://nav
            intent.setData(Uri.parse("mivatec://nav"));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivitySafely(context, intent);
    }

    private static final String _LOG_TAG = "NotificationClickHandler";
}
