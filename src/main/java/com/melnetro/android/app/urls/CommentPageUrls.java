package com.melnetro.android.app.urls;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.utils.HttpUtils;

/**
 * 书城、评论详情、分享、章末推荐等网页的地址，前缀取自 {@link EnvManager#getWebUrl} 的配置
 */
public class CommentPageUrls {

    public static String getBookStoreUrl() {
        return EnvManager.getInstance().getWebUrl("bookStore");
    }

    public static String getCommentDetailUrl(String commentId) {
        return HttpUtils.addParam(EnvManager.getInstance().getWebUrl("commentDetail"), "commentId", commentId);
    }

    public static String getShareUrl(String bookId, String chapterIndex) {
        String url = HttpUtils.addParam(EnvManager.getInstance().getWebUrl("share"), "bookId", bookId);
        return HttpUtils.addParam(url, "chapterIndex", chapterIndex);
    }

    public static String getRecommendPageUrl(String bookId, boolean nightMode) {
        String url = HttpUtils.addParam(EnvManager.getInstance().getWebUrl("recommendPage"), "bookId", bookId);
        return HttpUtils.addParam(url, "night", nightMode ? "1" : "0");
    }
}
