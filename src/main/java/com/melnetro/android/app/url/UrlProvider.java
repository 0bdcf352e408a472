package com.melnetro.android.app.url;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.utils.HttpUtils;

/**
 * 书籍评论列表网页的地址，前缀取自 {@link EnvManager#getWebUrl} 的配置
 */
public class UrlProvider {

    public static String getBookCommentUrl(String bookId, String source) {
        String url = HttpUtils.addParam(EnvManager.getInstance().getWebUrl("bookComment"), "bookId", bookId);
        return HttpUtils.addParam(url, "source", source);
    }
}
