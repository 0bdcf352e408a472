/*
 * Shared string keys: the intent extra holding the message JSON, and two display_type values.
 */
package com.bravadex.android.push;

public class PushConstant {

    public static final String MESSAGE_BODY = "body";

    // 只使用默认的通知渠道展示在通知中心
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

    // 需要自己解析JSON自行处理
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
}
