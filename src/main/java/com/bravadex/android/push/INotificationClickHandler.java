/*
 * Receives the context and message when a custom-action push notification is clicked.
 */
package com.bravadex.android.push;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * 点击通知回调
 */
public interface INotificationClickHandler {
    void dealWithCustomAction(Context context, final UMessage msg);
}
