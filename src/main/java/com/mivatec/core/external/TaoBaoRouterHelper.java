/*
 * Wraps the link partner SDK. init registers the application with an app key and logs the result
 * code. jumpByUrl asks the SDK to open a URL, passing a back link and a failure strategy built
 * fresh on each call, and logs the returned code with the URL.
 */
package com.mivatec.core.external;

import android.content.Context;

import com.alibaba.alibclinkpartner.ALPTBLinkPartnerSDK;
import com.alibaba.alibclinkpartner.param.ALPJumpFailedStrategy;
import com.alibaba.alibclinkpartner.param.jump.ALPURIParam;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.utils.LogUtils;

public class TaoBaoRouterHelper {

    public static void init() {
        int code = ALPTBLinkPartnerSDK.init(MelneTroApplication.getApplication(), "YOUR_ALI_APP_KEY");
        LogUtils.d("TaoBaoRouterHelper", "ret:" + code);
    }

    public static void jumpByUrl(Context activity, String url) {
        ALPURIParam alpuriParam = new ALPURIParam(url);
        // The back link is the same nav link that the routing code in this package uses as its
        // default.
        alpuriParam.linkKey = "taobao";
        alpuriParam.backUrl = "mivatec://nav";
        int code = ALPTBLinkPartnerSDK.jumpURI(activity, alpuriParam, createFailedStrategy());
        LogUtils.d("TaoBaoRouterHelper", "jumpByUrl() ret:" + code + ",url=" + url);
    }

    private static ALPJumpFailedStrategy createFailedStrategy() {
        ALPJumpFailedStrategy alpJumpFailedStrategy = new ALPJumpFailedStrategy();
        alpJumpFailedStrategy.mode = 4;
        alpJumpFailedStrategy.webView = null;
        return alpJumpFailedStrategy;
    }
}
