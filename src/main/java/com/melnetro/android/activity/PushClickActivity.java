/*
 * Entry activity for push notification clicks. The start path puts the payload and a jump source
 * into extras, and onCreate picks them up. Mi push clicks arrive through onClickMiPushMessage from
 * the base class. Both paths post jumpToPage to the main handler. It jumps to the default page
 * when the payload is empty or its version check fails, and otherwise to the payload's data. A
 * non-empty payload also produces a statistics event carrying the source and whether push is
 * enabled. The activity finishes after every attempt.
 */
package com.melnetro.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.android.push.MiPushClickActivity;
import com.bravadex.android.push.PushMessageAgent;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.external.PushJumpHandler;
import com.melnetro.android.core.external.push.PushConfig;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.utils.AppUtils;
import com.melnetro.android.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class PushClickActivity extends MiPushClickActivity {
    private static final boolean DEBUG = AppConfig.DEBUG;

    public static void start(Context context, String customData){
        Intent intent = new Intent(context, PushClickActivity.class);
        // A non-empty _jumpFrom marks launches made by start. onCreate dispatches only when it is
        // present, so other launches rely on onClickMiPushMessage.
        intent.putExtra("_jumpFrom", "push");
        intent.putExtra("_jumpData", customData);

        ActivityUtils.startActivitySafely(context, intent);
        ActivityUtils.setPendingTransitionLeftRight();

        if (DEBUG) {
            PushMessageAgent.printProcessInfo(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String customData = getIntent().getStringExtra("_jumpData");
        String jumpFrom = getIntent().getStringExtra("_jumpFrom");

        if (!TextUtils.isEmpty(jumpFrom)) {
            if (DEBUG) {
                LogUtils.e("PushClickActivity", "点击友盟通道通知栏消息");
            }

            dispatchJumpAsync(customData, jumpFrom);
        }
    }

    @Override
    protected void onClickMiPushMessage(String customData) {
        if (DEBUG) {
            LogUtils.e("PushClickActivity", "点击小米通道通知栏消息");
        }

        // Tagged push_mi so the statistics event tells this channel apart from the source set in
        // start.
        dispatchJumpAsync(customData, "push_mi");
    }



    /**
     * 在主线程中执行跳转，然后finish
     */
    private void dispatchJumpAsync(final String customData, final String jumpFrom) {
        // Posting from a lifecycle callback on the main thread defers the jump until that callback
        // has returned.
        MelneTroApplication.getMainHandler().post(new Runnable() {
            public void run() {
                try {
                    jumpToPage(customData, jumpFrom);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the activity finishes even when the jump throws.
                    PushClickActivity.this.finish();
                }
            }
        });
    }

    private void jumpToPage(String customData, String jumpFrom) {

        if (DEBUG) {
            LogUtils.i("PushClickActivity", "dispatchJumpPage: start======");
            LogUtils.i("PushClickActivity", "       from: " + jumpFrom);
            LogUtils.i("PushClickActivity", "       customData: " + customData);
        }

        // A null or empty payload takes the default jump, and no statistics event is recorded for
        // it.
        if (TextUtils.isEmpty(customData)) {
            PushJumpHandler.jumpDefault(PushClickActivity.this);
        } else {
            PushConfig config = new PushConfig(customData);
            String runtimeCustomData = config.getData();

            //Statistics
            boolean isPushOpened = PushJumpHandler.isPushOpened();

            boolean versionMatches = config.isVersionMatched();
            
            if (DEBUG) {
                LogUtils.i("PushClickActivity", "       版本信息: " + AppUtils.getAppVersionName() + ", " + "minVer: " + config.getMinVersion() + ",maxVer: "
                        + config.getMaxVersion());
            }
            
            // A failed version check falls back to the default jump instead of using the payload's
            // data.
            if (!versionMatches) {
                // 不满足版本条件，走默认跳转方式
                if (DEBUG) {
                    LogUtils.e("PushClickActivity", "       版本不匹配: 默认跳转方式");
                }
                PushJumpHandler.jumpDefault(PushClickActivity.this);
            } else {
                PushJumpHandler.jump(PushClickActivity.this, runtimeCustomData);
            }

            if (DEBUG) {
                LogUtils.e("PushClickActivity", "dispatchJumpPage: end======");
            }

            Map<String, String> params = new HashMap<>();
            params.put("from", jumpFrom);
            params.put("opened", String.valueOf(isPushOpened));
            // Recorded for matched and unmatched versions alike. For example, a Mi click with push
            // enabled sends from=push_mi and opened=true.
            WaRecordApi.record("387", "1010",params);
        }
    }
}
