/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelbase.BaseReq (the served
 * opensdk 6.x lacks IWXAPI.isWXAppSupportAPI(), which the code calls).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
