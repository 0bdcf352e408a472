package com.melnetro.android.app.web;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.utils.HttpUtils;

/**
 * 书籍详情、书籍分享、购买记录、充值记录等网页的地址，前缀取自 {@link EnvManager#getWebUrl} 的配置
 */
public class CommentPageUrls {

    public static String getBookDetailUrl(String bookId, String topClass) {
        String url = HttpUtils.addParam(EnvManager.getInstance().getWebUrl("bookDetail"), "bookId", bookId);
        return HttpUtils.addParam(url, "topClass", topClass);
    }

    public static String getBookShareUrl(String bookId, String topClass) {
        String url = HttpUtils.addParam(EnvManager.getInstance().getWebUrl("bookShare"), "bookId", bookId);
        return HttpUtils.addParam(url, "topClass", topClass);
    }

    public static String getPurchaseHistoryUrl() {
        return EnvManager.getInstance().getWebUrl("purchaseHistory");
    }

    public static String getRechargeHistoryUrl() {
        return EnvManager.getInstance().getWebUrl("rechargeHistory");
    }
}
