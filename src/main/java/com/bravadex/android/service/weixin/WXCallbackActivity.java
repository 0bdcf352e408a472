/*
 * Each intent from onCreate or onNewIntent goes to one lazily created SDK handle, which calls back
 * onReq or onResp on this activity. The handle is detached in onDestroy. Each new-style response
 * is copied into an anonymous old-style BaseResp with the same type, error code and error string.
 * That copy then goes to the old-style onResp overload, so subclasses written against either type
 * get the result.
 */
package com.bravadex.android.service.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面的基类：把微信传回的 Intent 交给微信 SDK 解析，结果回调到 onReq / onResp。
 * 子类在 applicationId 的 wxapi 包下注册为 WXEntryActivity / WXPayEntryActivity。
 * 旧版 SDK（com.tencent.mm.sdk）类型的 onReq / onResp 也在此声明，供按旧版类型编写的子类覆写；
 * 每个响应也转成旧版类型交给旧版的 onResp。
 */
public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * 解析微信回调；不是微信的回调时直接结束页面。
     */
    protected void handleIntent(Intent intent) {
        if (mWXAPI == null) {
            mWXAPI = WXAPIFactory.createWXAPI(this, null, false);
        }
        if (!mWXAPI.handleIntent(intent, this)) {
            // A false return means the SDK did not accept the intent, so the activity closes.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWXAPI != null) {
            mWXAPI.detach();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(final BaseResp resp) {
        com.tencent.mm.sdk.modelbase.BaseResp oldResp = new com.tencent.mm.sdk.modelbase.BaseResp() {
            @Override
            public int getType() {
                // Delegates to the new response so that the old-style copy reports the same type.
                return resp.getType();
            }
        };
        oldResp.errCode = resp.errCode;
        oldResp.errStr = resp.errStr;
        onResp(oldResp);
    }

    /**
     * Empty by default; the new-style onReq does not forward here, so only responses reach the
     * old-style overloads.
     */
    public void onReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
    }

    public void onResp(com.tencent.mm.sdk.modelbase.BaseResp resp) {
    }
}
