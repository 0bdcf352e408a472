/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelpay.PayReq (the served
 * opensdk 6.x lacks IWXAPI.isWXAppSupportAPI(), which the code calls).
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
