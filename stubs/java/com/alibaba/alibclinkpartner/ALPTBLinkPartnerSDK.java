// Stand-in for the Taobao link-partner SDK's ALPTBLinkPartnerSDK (Alibaba deep-link SDK, not served). It opens pages in
// the Taobao app, which is absent here: init succeeds, and every jump fails with JUMP_FAILED.
package com.alibaba.alibclinkpartner;

import android.app.Application;
import android.content.Context;

import com.alibaba.alibclinkpartner.param.ALPJumpFailedStrategy;
import com.alibaba.alibclinkpartner.param.jump.ALPURIParam;

public class ALPTBLinkPartnerSDK {
    public static final int SUCCESS = 0;
    public static final int JUMP_FAILED = -1;

    public static int init(Application application, String appKey) {
        return SUCCESS;
    }

    public static int jumpURI(Context context, ALPURIParam param, ALPJumpFailedStrategy failedStrategy) {
        return JUMP_FAILED;
    }
}
