/*
 * Stand-in for Umeng push's com.umeng.message.UmengNotificationClickHandler (not served by any
 * registry). A tapped notification is handled by the message's after_open: go_custom calls
 * dealWithCustomAction, go_url opens the url, go_activity opens the named activity, anything else
 * opens the app.
 */
package com.umeng.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage msg) {
        UTrack.getInstance(context).trackMsgClick(msg);
        Intent intent = null;
        if ("go_custom".equals(msg.after_open)) {
            dealWithCustomAction(context, msg);
            return;
        } else if ("go_url".equals(msg.after_open)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url));
        } else if ("go_activity".equals(msg.after_open)) {
            intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), msg.activity));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
