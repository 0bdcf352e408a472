// Stand-in for the Taobao link-partner SDK's ALPURIParam (Alibaba deep-link SDK, not served): the page to open.
package com.alibaba.alibclinkpartner.param.jump;

public class ALPURIParam {
    public final String url;
    public String linkKey;
    public String backUrl;

    public ALPURIParam(String url) {
        this.url = url;
    }
}
