/*
 * Receives WeChat SDK callbacks and forwards each response over the app's event bus. Objects
 * passed to addWeakRegistrant are kept weakly in one static list shared by all instances. onResp
 * registers each still-live object on the bus, posts a WXResponseEvent wrapping the response, runs
 * the superclass handling and then finishes the activity. onDestroy unregisters those objects and
 * empties the list, so they must be added again before a later callback can reach them.
 */
package com.mivatec.reader.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravadex.android.service.weixin.WXCallbackActivity;
import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.event.api.EventBusWrapper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 微信回调入口基类，收到回调后通过事件总线分发结果
 * @see WXEntryActivity
 * @see WXPayEntryActivity
 */
public abstract class WXBaseEntryActivity extends WXCallbackActivity {

    static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "WXBaseEntryActivity";

    /**
     * Weak references let registrants be garbage-collected; entries whose target is gone are
     * skipped, not removed, until unregister clears the list.
     */
    static final List<WeakReference<Object>> registeredObjects = new ArrayList<>();
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.d(TAG, "WXBaseEntryActivity onCreate() ====== ");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one rather than
        // the launching one.
        setIntent(intent);
        if (DEBUG) {
            Log.d(TAG, "WXBaseEntryActivity onNewIntent() ====== ");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregister();
        if (wxApi != null) {
            wxApi.detach();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        if (DEBUG) {
            Log.d(TAG, "WXBaseEntryActivity onReq(), req = " + req.toString());
        }
        super.onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (DEBUG) {
            Log.d(TAG, "WXBaseEntryActivity onResp(), resp.errCode = " + resp.errCode);
        }
        // 确保监听者已注册到事件总线后再发送回调结果
        register();
        EventBusWrapper.post(new WXBaseEntryActivity.WXResponseEvent(resp));
        super.onResp(resp);
        // Finishing after every response means each instance handles only one callback.
        finish();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (DEBUG) {
            LogUtils.d(TAG, "handleIntent   intent = " + intent);
        }
    }

    public static class WXResponseEvent {

        private final BaseResp resp;

        WXResponseEvent(BaseResp resp) {
            this.resp = resp;
        }

        public int getType() {
            // Unlike the two getters below, this has no null check on resp.
            return resp.getType();
        }

        public int getErrorCode() {
            // A null response reads as error code 0 with an empty message.
            return resp != null ? resp.errCode : 0;
        }

        public String getErrorMsg() {
            return resp != null ? resp.errStr : "";
        }
    }

    static synchronized void register() {
        for (WeakReference<Object> registeredObject : registeredObjects) {
            Object obj = registeredObject.get();
            if (obj != null) {
                EventBusWrapper.register(obj);
            }
        }
    }

    static synchronized void unregister() {
        for (WeakReference<Object> registeredObject : registeredObjects) {
            Object obj = registeredObject.get();
            if (obj != null) {
                EventBusWrapper.unregister(obj);
            }
        }
        // After this, earlier registrants no longer receive events until they call
        // addWeakRegistrant again.
        registeredObjects.clear();
    }

    public static synchronized void addWeakRegistrant(Object registrant) {
        // Null is ignored; adding the same object twice stores two entries.
        if (registrant != null) {
            WeakReference<Object> weak = new WeakReference<>(registrant);
            registeredObjects.add(weak);
        }
    }

}
