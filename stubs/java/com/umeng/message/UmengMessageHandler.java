/*
 * Stand-in for Umeng push's com.umeng.message.UmengMessageHandler (not served by any registry).
 * Shows a "notification" message in the status bar: the notification from getNotification, or a
 * plain one with the message's title, text and ticker when that is null. A tap on it goes back to
 * the push service set with PushAgent.setPushIntentServiceClass, which hands the message to the
 * notification click handler; without such a service the tap opens the app.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    private static final String CHANNEL_ID = "upush_default";
    private static int sNotificationId = 1;

    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }

    public void handleMessage(Context context, UMessage msg) {
        if (!TextUtils.equals("notification", msg.display_type)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id;
        synchronized (UmengMessageHandler.class) {
            id = sNotificationId++;
        }
        Notification notification = getNotification(context, msg);
        if (notification == null) {
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
            int icon = context.getApplicationInfo().icon;
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                    .setContentTitle(msg.title)
                    .setContentText(msg.text)
                    .setTicker(msg.ticker)
                    .setAutoCancel(true)
                    .setContentIntent(clickIntent(context, msg, id));
            notification = builder.build();
        }
        manager.notify(id, notification);
    }

    private PendingIntent clickIntent(Context context, UMessage msg, int requestCode) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Class<? extends UmengMessageService> serviceClass = PushAgent.getInstance(context).getPushIntentServiceClass();
        if (serviceClass != null) {
            Intent intent = new Intent(context, serviceClass);
            intent.setAction(UmengMessageService.ACTION_NOTIFICATION_CLICK);
            intent.putExtra("body", msg.getRaw().toString());
            return PendingIntent.getService(context, requestCode, intent, flags);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return null;
        }
        return PendingIntent.getActivity(context, requestCode, launch, flags);
    }
}
