/*
 * Filters each incoming push message before anything is shown. The custom payload is wrapped in a
 * PushConfig. The message is dropped when push is switched off and the config marks it ignorable,
 * or when the config's version check fails. A surviving message of display type notification goes
 * to the base class's default handling. Custom messages and any other display type get no handling
 * beyond a debug log.
 */
package com.melnetro.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.push.PushMessageBaseService;
import com.melnetro.android.core.external.push.PushConfig;
import com.melnetro.android.core.external.push.PushSettings;
import com.umeng.message.entity.UMessage;

public class PushMessageService extends PushMessageBaseService {
	private static final boolean DEBUG = AppConfig.DEBUG;
	private static final String TAG = "PushMessageService";

	@Override
	protected void onReceiveMessage(Context context, UMessage msg) {
		if (DEBUG) {
			Log.i(TAG, "============ onMessage() start =============");
			Log.d(TAG, "    display_type=" + msg.display_type);
			Log.d(TAG, "    title=" + msg.title);
			Log.d(TAG, "    text=" + msg.text);
			Log.d(TAG, "    ticker=" + msg.ticker);
			Log.d(TAG, "    custom=" + msg.custom);
			Log.i(TAG, "============ onMessage() end =============");
		}

		// The same config answers both the ignorable check and the version check below.
		PushConfig config = new PushConfig(msg.custom);

		// 1.判断当前PUSH开关，消息是否可以忽略
		if (!PushSettings.isPushEnabled() && config.isIgnorable()) {
			if (DEBUG) {
				Log.d(TAG, "PUSH开关关闭, 且消息可忽略");
			}
			// Both conditions must hold to drop here. With push disabled, a message not marked
			// ignorable still goes on to the version check.
			return;
		}

		// 2.判断版本匹配
		if (!config.isVersionMatched()) {
			if (DEBUG) {
				Log.e(TAG, "PUSH 版本不匹配, 忽略消息");
			}
			return;
		}

		// 3.判断通知消息，使用默认方式处理
		if (TextUtils.equals("notification", msg.display_type)) {

			if (DEBUG) {
				Log.d(TAG, "通知消息, 使用默认方式处理");
			}

			// Only the notification display type reaches a real handler.
			handleDefaultNotificationMessage(context, msg);

		} else if (TextUtils.equals("custom", msg.display_type)) {

			// Custom messages are only logged in debug builds and then dropped. Display types
			// other than these two are dropped silently.
			if (DEBUG) {
				Log.e(TAG, "暂不支持自定义消息 ");
			}

		}
	}
}
