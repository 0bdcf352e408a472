/*
 * Activity opened when a Xiaomi-channel notification is clicked. It lets the Umeng base class
 * process the intent first, then parses the intent's "body" extra as JSON and passes the nested
 * body's "custom" string to onClickMiPushMessage, which subclasses override. A parse failure is
 * printed and logged, and the hook is then not called.
 */
package com.bravadex.android.push;

import android.content.Intent;
import android.util.Log;

import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONObject;

public class MiPushClickActivity extends UmengNotifyClickActivity {
    public static final String TAG = "MiPushClickActivity";

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");

        if (PushMessageAgent.DEBUG) {
            Log.i(TAG, "MiPush body= " + body);
        }
        try {
            JSONObject jsonObj = new JSONObject(body);
            // A missing inner body object gives an empty string rather than null, so the hook
            // still runs.
            JSONObject mi = jsonObj.optJSONObject("body");
            // 用户自定义的点击处理
            onClickMiPushMessage(mi == null ? "" : mi.optString("custom"));
        } catch (Exception e) {
            e.printStackTrace();
            if (PushMessageAgent.DEBUG) {
                Log.i(TAG, "MiPush body= " + body);
            }
        }
    }

    /**
     * 点击处理
     *
     * @param customData 自定义的点击数据
     */
    protected void onClickMiPushMessage(String customData) {
        if (PushMessageAgent.DEBUG) {
            Log.e(TAG,
                    "需要复写 onClickMiPushMessage 方法,实现离现时,通过小米推送消息的点击处理");
        }
    }
}
