/*
 * Builds web page addresses. Each method looks up a base address by key in the environment's web
 * config and adds query parameters through HttpUtils.addParam.
 */
package com.melnetro.android.app.urls;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.utils.HttpUtils;

/**
 * 书城、评论列表与详情、分享、章末推荐、书籍详情、购买与充值记录等网页的地址，前缀取自 {@link EnvManager#getWebUrl} 的配置
 */
public class CommentPageUrls {

    public static String getBookStoreUrl() {
        return EnvManager.getInstance().getWebUrl("bookStore");
    }

    public static String getCommentDetailUrl(String commentId) {
        // The comment id goes in as the commentId parameter.
        return HttpUtils.addParam(EnvManager.getInstance().getWebUrl("commentDetail"), "commentId", commentId);
    }

    public static String getShareUrl(String bookId, String chapterIndex) {
        // Parameters are chained: the second addParam works on the address the first returned, so
        // both appear.
        String url = HttpUtils.addParam(EnvManager.getInstance().getWebUrl("share"), "bookId", bookId);
        return HttpUtils.addParam(url, "chapterIndex", chapterIndex);
    }

    public static String getRecommendPageUrl(String bookId, boolean nightMode) {
        String url = HttpUtils.addParam(EnvManager.getInstance().getWebUrl("recommendPage"), "bookId", bookId);
        // The night flag is sent as "1" or "0", not as true or false.
        return HttpUtils.addParam(url, "night", nightMode ? "1" : "0");
    }

    public static String getBookCommentUrl(String bookId, String source) {
        String url = HttpUtils.addParam(EnvManager.getInstance().getWebUrl("bookComment"), "bookId", bookId);
        // Adds bookId first, then the caller's source.
        return HttpUtils.addParam(url, "source", source);
    }

    public static String getBookDetailUrl(String bookId, String topClass) {
        // Adds bookId, then topClass, in that order.
        String url = HttpUtils.addParam(EnvManager.getInstance().getWebUrl("bookDetail"), "bookId", bookId);
        return HttpUtils.addParam(url, "topClass", topClass);
    }

    public static String getBookShareUrl(String bookId, String topClass) {
        // Same parameters as getBookDetailUrl, but with the bookShare base address.
        String url = HttpUtils.addParam(EnvManager.getInstance().getWebUrl("bookShare"), "bookId", bookId);
        return HttpUtils.addParam(url, "topClass", topClass);
    }

    public static String getPurchaseHistoryUrl() {
        // No parameters; the configured address is returned as it is.
        return EnvManager.getInstance().getWebUrl("purchaseHistory");
    }

    public static String getRechargeHistoryUrl() {
        return EnvManager.getInstance().getWebUrl("rechargeHistory");
    }
}
