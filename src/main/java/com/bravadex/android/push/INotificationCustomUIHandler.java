/*
 * Supplies the Notification to show for an incoming push message, in place of the SDK's default
 * styling.
 */
package com.bravadex.android.push;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * 自定义样式通知栏处理
 */
public interface INotificationCustomUIHandler {

    Notification getNotification(Context context, UMessage msg);

}
