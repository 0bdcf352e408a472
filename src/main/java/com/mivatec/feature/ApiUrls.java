/*
 * Central list of endpoint addresses. Each getter joins one of two roots with a fixed path and,
 * for some, query parameters. apiRoot prefixes the /app, /v1 and /v2 paths, and readerRoot
 * prefixes page paths such as /integral and /sheet/index. Both roots are set once, when the class
 * loads, from a system property or from a default built from the hosts table. Because they are
 * static finals, changing the property later has no effect on a running process.
 */
package com.mivatec.feature;

import com.melnetro.android.utils.HttpUtils;

public class ApiUrls {

    /**
     * Order matters: indices 0 and 1 are read as the API test and production hosts, and 2 and 3 as
     * the web ones.
     */
    public static final String hosts[] = {
            "service-test.example",
            "service.example",

            "web-test.example",
            "web.example",
    };

    public static final String testHosts[] = {
            "203.0.113.10",
    };

    private static final String apiTestHost = hosts[0];
    private static final String apiHost = hosts[1];

    private static final String readerTestHost = hosts[2];
    private static final String readerHost = hosts[3];

    /**
     * Base URLs only add a scheme and have no trailing slash; each getter supplies the leading
     * slash of its path.
     */
    private static final String apiTestBaseUrl = "http://" + apiTestHost;

    private static final String apiSecureBaseUrl = "https://" + apiHost;

    private static final String readerTestBaseUrl = "http://" + readerTestHost;
    private static final String readerBaseUrl = "http://" + readerHost;

    /**
     * Every API URL uses the HTTPS production host unless the system property mivatec.api.root
     * names another root (absent on a device). The test base URLs are declared but unused.
     */
    private static final String apiRoot = System.getProperty("mivatec.api.root", apiSecureBaseUrl);
    /**
     * Reader pages use plain HTTP on the production web host unless mivatec.web.root names
     * another root.
     */
    private static final String readerRoot = System.getProperty("mivatec.web.root", readerBaseUrl);

    /**
     * The /app pages are built on apiRoot, not readerRoot.
     */
    public static String getContractUrl() {
        return apiRoot + "/app/contract";
    }

    public static String getPrivacyUrl() {
        return apiRoot + "/app/privacy";
    }

    public static String getDownloadUrl() {
        return apiRoot + "/app/download";
    }

    /**
     * Getters from here through getExchangeHelpUrl use readerRoot.
     */
    public static String getIntegralUrl() {
        return readerRoot + "/integral";
    }

    public static String getScoreMallUrl() {
        return readerRoot + "/scoremall/v2";
    }

    /**
     * The id is appended as given; sheetId abc gives readerRoot + /sheet/index?sheetId=abc.
     */
    public static String getSheetUrl(String sheetId) {
        return readerRoot + "/sheet/index?sheetId=" + sheetId;
    }

    public static String getTopicUrl(int topicId) {
        return readerRoot + "/topic/index?topicId=" + topicId;
    }

    public static String getExchangeHelpUrl() {
        return readerRoot + "/exchange/help";
    }

    /**
     * With bookId 12 and userId u1 this yields apiRoot + /v1/books/introduce?bookId=12&userId=u1.
     */
    public static String getBookIntroduceUrl(int bookId, String userId) {
        return apiRoot + "/v1/books/introduce?bookId=" + bookId + "&userId=" + userId;
    }

    public static String getBookUrl(int bookId) {
        return apiRoot + "/v1/book?bookId=" + bookId;
    }

    public static String getPaperBookUrl(int bookId) {
        return apiRoot + "/v1/paperbook/item?bookId=" + bookId;
    }

    public static String getRecommendUrl() {
        return apiRoot + "/v2/recommend/index";
    }

    public static String getLibraryUrl(String userId) {
        return apiRoot + "/v1/library?userId=" + userId;
    }

    public static String getBookStatusUrl(String userId, int bookId) {
        return apiRoot + "/v2/book/status?userId=" + userId + "&bookId=" + bookId;
    }

    public static String getCollectBooksUrl(String userId) {
        // Requests page 0 with a page size of 10000 in one URL; the sheets and phrases getters
        // below use the same page size.
        return apiRoot + "/v1/collect/books?pageId=0&pageSize=10000&userId=" + userId;
    }

    public static String getSheetActionUrl() {
        return apiRoot + "/v1/collect/sheet";
    }

    public static String getCollectSheetsUrl() {
        return apiRoot + "/v1/collect/sheets?pageSize=10000";
    }

    public static String getCollectBookUrl() {
        return apiRoot + "/v1/collect/book";
    }

    public static String getCollectPhrasesUrl(String userId) {
        return apiRoot + "/v1/collect/phrases?pageSize=10000&userId=" + userId;
    }

    public static String getCollectPhraseUrl() {
        return apiRoot + "/v1/collect/phrase";
    }

    public static String getFeedbackUrl() {
        return apiRoot + "/v1/feedback";
    }

    public static String getSheetListUrl() {
        return apiRoot + "/v1/sheet/list";
    }

    public static String getNewBooksUrl() {
        return apiRoot + "/v1/books/new";
    }

    public static String getFootprintSyncUrl() {
        return apiRoot + "/v2/footprint/sync";
    }

    public static String getCategoriesUrl() {
        return apiRoot + "/v1/categories";
    }

    public static String getCategoryBooksUrl(int catId) {
        return apiRoot + "/v1/category/books?categoryId=" + catId;
    }

    public static String getAlipaySignUrl() {
        return apiRoot + "/v1/alipay/sign";
    }

    public static String getLoginUrl() {
        return apiRoot + "/v1/user/login";
    }

    public static String getLogoutUrl() {
        return apiRoot + "/v1/user/logout";
    }

    public static String getRelatedBooksUrl(String userId, int bookId) {
        return apiRoot + "/v1/book/related?userId=" + userId + "&bookId=" + bookId;
    }

    public static String getSearchUrl(String key) {
        // The search text goes through HttpUtils.urlencode before joining; the other getters
        // append their parameters unchanged.
        key = HttpUtils.urlencode(key);
        return apiRoot + "/v1/search?text=" + key;
    }

    public static String getSearchRecommendUrl() {
        return apiRoot + "/v1/search/recommend";
    }

    public static String getDurationSyncUrl() {
        return apiRoot + "/v1/duration/sync";
    }

    public static String getBookDoneUrl() {
        return apiRoot + "/v1/book/done";
    }

    /**
     * The version segment differs per endpoint (v1 or v2), so check the getter before assuming a
     * prefix.
     */
    public static String getInitUrl() {
        return apiRoot + "/v2/init";
    }

    public static String getUserBriefDataUrl() {
        return apiRoot + "/v1/user/briefData";
    }

    public static String getUserDataUrl() {
        return apiRoot + "/v1/user/data";
    }

    public static String getScoreProductUrl(String productId) {
        return apiRoot + "/v1/score/product?productId=" + productId;
    }

    public static String getCreateOrderUrl() {
        return apiRoot + "/v1/score/createOrder";
    }

    public static String getAddDeliveryUrl() {
        return apiRoot + "/v1/score/addDelivery";
    }

    public static String getScoreOrdersUrl() {
        return apiRoot + "/v1/score/orders";
    }
}
