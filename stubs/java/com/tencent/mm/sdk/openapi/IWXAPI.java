/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (not served by any
 * registry).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    void detach();
}
