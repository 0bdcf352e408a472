/*
 * Base for WeChat SDK callback activities that rebroadcast each response as an event and then
 * close. Objects that want responses call addListener, which stores weak references in a static
 * list shared by every subclass. When a response arrives, register() subscribes each still-live
 * listener to the event bus, then a WXResponseEvent is posted, then the activity finishes.
 * onDestroy unsubscribes those listeners and empties the list, so listeners must be added again
 * before the next response.
 */
package com.melnetro.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravadex.android.service.weixin.WXCallbackActivity;
import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.event.api.EventBusWrapper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 微信回调基类
 */

public abstract class WXBaseEntryActivity extends WXCallbackActivity {

    static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Weak references keep this static list from holding listeners alive; collected entries are
     * skipped but stay in the list until unregister clears it.
     */
    static final List<WeakReference<Object>> listeners = new ArrayList<WeakReference<Object>>();
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG) {
            Log.d("WXBaseEntryActivity", "WXBaseEntryActivity onCreate() ====== ");
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest callback intent instead of the one that first started
        // the activity.
        setIntent(intent);

        if (DEBUG) {
            Log.d("WXBaseEntryActivity", "WXBaseEntryActivity onNewIntent() ====== ");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The list is static, so destroying any callback activity drops the listeners of all of
        // them.
        unregister();

        if (api != null) {
            api.detach();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        if (DEBUG) {
            Log.d("WXBaseEntryActivity", "WXBaseEntryActivity onReq(), req = " + req.toString());
        }

        super.onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (DEBUG) {
            Log.d("WXBaseEntryActivity", "WXBaseEntryActivity onResp(), resp.errCode = " + resp.errCode);
        }
        // Must run before the post so that listeners are subscribed when the event is delivered.
        register();
        EventBusWrapper.post(new WXResponseEvent(resp));

        super.onResp(resp);
        finish();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (DEBUG) {
            LogUtils.d("WXBaseEntryActivity", "handleIntent   intent = " + intent);
        }
    }

    /**
     * Synchronized like addListener() and removeListener(), so the list is read under their lock.
     */
    static synchronized void register() {
        for (WeakReference<Object> listener : listeners) {
            Object obj = listener.get();
            if (obj != null) {
                EventBusWrapper.register(obj);
            }
        }
    }

    static synchronized void unregister() {
        for (WeakReference<Object> listener : listeners) {
            Object obj = listener.get();
            if (obj != null) {
                EventBusWrapper.unregister(obj);
            }
        }

        // Emptied even for entries whose referents were collected.
        listeners.clear();
    }

    /**
     * Add weakRef listener.
     */
    public synchronized static void addListener(Object listener) {
        if (listener != null) {
            WeakReference<Object> weakRef = new WeakReference<>(listener);
            // No duplicate check: adding the same object twice stores two references, and
            // removeListener removes only the first match.
            listeners.add(weakRef);
        }
    }

    /**
     * Remove weakRef listener.
     */
    public synchronized static void removeListener(Object listener) {
        if (listener != null) {
            WeakReference<Object> weakRef = null;
            for (WeakReference<Object> ref : listeners) {
                // Identity match on the referent; cleared references never match.
                if (ref.get() == listener) {
                    weakRef = ref;
                    break;
                }
            }
            if (weakRef != null) {
                listeners.remove(weakRef);
            }
        }
    }

    /**
     * Carries one SDK response to event bus subscribers.
     */
    public static class WXResponseEvent {
        private final BaseResp resp;

        WXResponseEvent(BaseResp resp) {
            this.resp = resp;
        }

        public BaseResp getResp() {
            return resp;
        }

        public int getType() {
            // Requires a non-null response, while the error getters fall back to 0 and an empty
            // string.
            return resp.getType();
        }

        public int getErrorCode() {
            return resp != null ? resp.errCode : 0;
        }

        public String getErrorMessage() {
            return resp != null ? resp.errStr : "";
        }
    }
}
