/*
 * Implements the custom notification UI hook by returning null for every message, so it supplies
 * no Notification of its own.
 */
package com.mivatec.core.external.push;

import android.app.Notification;
import android.content.Context;

import com.bravadex.android.push.INotificationCustomUIHandler;
import com.umeng.message.entity.UMessage;

public class PushCustomUIHandler implements INotificationCustomUIHandler {

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
