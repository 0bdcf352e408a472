/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.openapi.WXAPIFactory (the served
 * opensdk 6.x lacks IWXAPI.isWXAppSupportAPI(), which the code calls). The WeChat app is not
 * present here: it reports not installed and not supported, and requests are not sent.
 * handleIntent hands a WeChat callback intent to the handler's onResp, as the SDK does: the
 * intent carries the response in the extras "_wxapi_command_type" (int, e.g. 5 for pay),
 * "_wxapi_baseresp_errcode" (int) and "_wxapi_baseresp_errstr"; an intent without a command type
 * is not a WeChat callback and gives false.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new AbsentWXAPI();
    }

    private static class AbsentWXAPI implements IWXAPI {

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            final int type = intent.getIntExtra("_wxapi_command_type", 0);
            if (type == 0) {
                return false;
            }
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
        }
    }
}
