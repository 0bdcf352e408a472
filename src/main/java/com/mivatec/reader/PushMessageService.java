/*
 * Handles incoming push messages. In debug builds it first logs the message fields, then routes by
 * display type: "notification" messages go to the base class's default notification handling,
 * "custom" messages are only logged as unsupported, and any other type is ignored.
 */
package com.mivatec.reader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.push.PushMessageBaseService;
import com.melnetro.android.AppConfig;
import com.umeng.message.entity.UMessage;

public class PushMessageService extends PushMessageBaseService {

	/**
	 * Read once when the class loads; every log call below depends on it.
	 */
	private static final boolean DEBUG = AppConfig.DEBUG;
	
	@Override
	protected void onReceiveMessage(Context context, UMessage message) {
		if (DEBUG) {
			Log.i("PushMessageService", "============ onMessage() start =============");
			Log.d("PushMessageService", "    display_type="+ message.display_type);
			Log.d("PushMessageService", "    title="+ message.title);
			Log.d("PushMessageService", "    text="+ message.text);
			Log.d("PushMessageService", "    ticker="+ message.ticker);
			Log.d("PushMessageService", "    custom="+ message.custom);
			Log.i("PushMessageService", "============ onMessage() end =============");
		}
		
		// TextUtils.equals copes with a null display_type, which falls through both branches.
		if (TextUtils.equals("notification", message.display_type)) {
			if (DEBUG) {
				Log.d("PushMessageService", "通知消息, 使用默认方式处理");
			}
			handleDefaultNotificationMessage(context, message);
		} else if (TextUtils.equals("custom", message.display_type)) {
			if (DEBUG) {
				Log.e("PushMessageService", "暂不支持自定义消息 ");
			}
		}
	}
	

}
