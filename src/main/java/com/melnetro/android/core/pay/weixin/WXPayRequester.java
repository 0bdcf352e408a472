/*
 * Turns the server's pay-info JSON into a WeChat SDK PayReq and sends it to the WeChat client
 * through an API instance from WXUtils2. The boolean result tells the caller whether the request
 * went out.
 */
package com.melnetro.android.core.pay.weixin;

import android.content.Context;
import android.util.Log;

import com.melnetro.android.AppConfig;
import com.melnetro.android.core.wechat.WXUtils2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

/**
 * 微信支付请求器<br></br>
 * <p/>
 * 解析支付信息并发送给微信客户端
 *
 */
public class WXPayRequester {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private Object mTag;

    /**
     * The tag is stored but not sent; if parsing fails no request goes out and false is returned.
     */
    public boolean sendPayRequest(Context context, String payInfo, Object tag) {
        mTag = tag;
        IWXAPI api = WXUtils2.createAndRegisterApi();
        PayReq req = new PayReq();
        try {
            // optString yields an empty string for a missing key, so only malformed JSON reaches
            // the catch, and absent fields are sent empty.
            JSONObject json = new JSONObject(payInfo);
            req.appId = json.optString("appId");
            req.partnerId = json.optString("partnerId");
            req.prepayId = json.optString("prepayId");
            // The JSON key is "package" but the SDK field is packageValue; likewise "timestamp"
            // fills timeStamp.
            req.packageValue = json.optString("package");
            req.nonceStr = json.optString("nonceStr");
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("WXPayService", "WXPayService.doPay(), failed, e = " + e);
            }
            e.printStackTrace();
            return false;
        }
        api.sendReq(req);
        return true;
    }
}
