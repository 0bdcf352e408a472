// Stand-in for the Taobao link-partner SDK's ALPJumpFailedStrategy (Alibaba deep-link SDK, not served): what to do when
// the Taobao app cannot be opened.
package com.alibaba.alibclinkpartner.param;

import android.webkit.WebView;

public class ALPJumpFailedStrategy {
    public int mode;
    public WebView webView;
}
