/*
 * Converts server book-info JSON to a PayBookInfo and back, and fetches that JSON.
 * requestOnlineBookInfo builds the info URL, fetches it synchronously and passes the body to
 * parseBookInfo with saving on. So a successful request also writes the book to the reader
 * database. toJson writes the keys parseBookInfo reads, so its output can be parsed again. Network
 * and parse failures come back as null instead of exceptions, and the fetch blocks, so callers
 * must stay off the UI thread.
 */
package com.melnetro.android.reader.business;

import android.text.TextUtils;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.reader.db.ReaderDbManager;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍信息：服务端书籍信息 JSON 与 PayBookInfo 的互转，以及书籍信息的网络请求。
 * JSON 的键与 PayBookInfo 的属性同名。
 */
public class BookInfoParser {

    private static final String TAG = "BookInfoParser";

    private static final String BOOK_INFO_PATH = "/andapi/book/info";

    /**
     * 请求服务端书籍信息，成功时存入数据库。
     *
     * @return 书籍信息，失败时为 null
     */
    public static PayBookInfo requestOnlineBookInfo(String uid, String bookId) {
        // Without a book id, no request is made.
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        String url = EnvManager.getInstance().getUrl("book", BOOK_INFO_PATH);
        url = HttpUtils.addParam(url, "bookId", bookId);
        // A null uid is sent as an empty userId parameter rather than left out.
        url = HttpUtils.addParam(url, "userId", uid == null ? "" : uid);
        StringResponseInfo response = NetworkRequest.fetchSync(url);
        // Success is judged by the string code "200", not by isSuccess. Any other code, including
        // null, is logged and gives null.
        if (!"200".equals(response.getCode())) {
            LogUtils.d(TAG, "book info failed: " + response.getCode() + " " + response.getMessage());
            return null;
        }
        return parseBookInfo(uid, response.getData(), true);
    }

    /**
     * @param saveToDb 为 true 时把解析结果存入数据库
     * @return 书籍信息，JSON 无效或缺少书籍 id 时为 null
     */
    public static PayBookInfo parseBookInfo(String uid, String bookInfoJson, boolean saveToDb) {
        if (TextUtils.isEmpty(bookInfoJson)) {
            return null;
        }
        JSONObject json;
        try {
            // Malformed JSON is logged and gives null instead of throwing.
            json = new JSONObject(bookInfoJson);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
            return null;
        }
        PayBookInfo info = new PayBookInfo();
        // Each field falls back to what a fresh PayBookInfo already holds, so a missing key keeps
        // the bean's default. For example, JSON without "price" leaves getPrice() at its initial
        // value.
        info.setBookId(json.optString("bookId", info.getBookId()));
        info.setExternalId(json.optString("externalId", info.getExternalId()));
        info.setCoverUrl(json.optString("coverUrl", info.getCoverUrl()));
        info.setBookName(json.optString("bookName", info.getBookName()));
        info.setAuthorName(json.optString("authorName", info.getAuthorName()));
        info.setBookSource(json.optInt("bookSource", info.getBookSource()));
        info.setBookTopClass(json.optInt("bookTopClass", info.getBookTopClass()));
        info.setBookDownCount(json.optInt("bookDownCount", info.getBookDownCount()));
        info.setBookUpdateTime(json.optLong("bookUpdateTime", info.getBookUpdateTime()));
        info.setBookWordCount(json.optString("bookWordCount", info.getBookWordCount()));
        info.setState(json.optString("state", info.getState()));
        info.setDesc(json.optString("desc", info.getDesc()));
        info.setMaxChapterNum(json.optInt("maxChapterNum", info.getMaxChapterNum()));
        info.setNeedUpdateCatalog(json.optInt("needUpdateCatalog", info.getNeedUpdateCatalog()));
        info.setCatalogUpdateTime(json.optLong("catalogUpdateTime", info.getCatalogUpdateTime()));
        info.setBookHideState(json.optInt("bookHideState", info.getBookHideState()));
        info.setReadHideState(json.optInt("readHideState", info.getReadHideState()));
        info.setShelfStatus(json.optInt("shelfStatus", info.getShelfStatus()));
        info.setIntro(json.optString("intro", info.getIntro()));
        info.setDeleteFlag(json.optInt("deleteFlag", info.getDeleteFlag()));
        info.setPubFormats(json.optString("pubFormats", info.getPubFormats()));
        info.setFirstChapterId(json.optString("firstChapterId", info.getFirstChapterId()));
        info.setFirstChapterName(json.optString("firstChapterName", info.getFirstChapterName()));
        info.setAddTime(json.optLong("addTime", info.getAddTime()));
        info.setLocalMaxChapterNum(json.optInt("localMaxChapterNum", info.getLocalMaxChapterNum()));
        info.setLocalUpdateCatalogTime(json.optLong("localUpdateCatalogTime", info.getLocalUpdateCatalogTime()));
        info.setPayMode(json.optInt("payMode", info.getPayMode()));
        // price is read as a double and narrowed to float, so a value such as 0.1 is stored as the
        // nearest float.
        info.setPrice((float) json.optDouble("price", info.getPrice()));
        info.setPaid(json.optInt("paid", info.getPaid()));
        info.setDisType(json.optInt("disType", info.getDisType()));
        info.setAutoBuy(json.optInt("autoBuy", info.getAutoBuy()));
        info.setPubDecryptKey(json.optString("pubDecryptKey", info.getPubDecryptKey()));
        // uid comes from the argument, not the JSON, even when it is null.
        info.setUserId(uid);
        // The id check runs after all fields are filled, and it rejects a body whose bookId is
        // missing or empty before anything is saved.
        if (TextUtils.isEmpty(info.getBookId())) {
            return null;
        }
        if (saveToDb) {
            // Only books that passed the id check reach the database from this method.
            ReaderDbManager.getInstance().saveBookInfo(info);
        }
        return info;
    }

    /**
     * 书籍信息转成 JSON 文本（键同 {@link #parseBookInfo}）。
     */
    public static String toJson(PayBookInfo info) {
        // parseBookInfo(uid, toJson(info), false) rebuilds these fields. userId is never written,
        // so it comes from the uid argument instead.
        JSONObject json = new JSONObject();
        // org.json drops a key whose value is null, so a null string field is left out and reads
        // back as the bean default.
        try {
            json.put("bookId", info.getBookId());
            json.put("externalId", info.getExternalId());
            json.put("coverUrl", info.getCoverUrl());
            json.put("bookName", info.getBookName());
            json.put("authorName", info.getAuthorName());
            json.put("bookSource", info.getBookSource());
            json.put("bookTopClass", info.getBookTopClass());
            json.put("bookDownCount", info.getBookDownCount());
            json.put("bookUpdateTime", info.getBookUpdateTime());
            json.put("bookWordCount", info.getBookWordCount());
            json.put("state", info.getState());
            json.put("desc", info.getDesc());
            json.put("maxChapterNum", info.getMaxChapterNum());
            json.put("needUpdateCatalog", info.getNeedUpdateCatalog());
            json.put("catalogUpdateTime", info.getCatalogUpdateTime());
            json.put("bookHideState", info.getBookHideState());
            json.put("readHideState", info.getReadHideState());
            json.put("shelfStatus", info.getShelfStatus());
            json.put("intro", info.getIntro());
            json.put("deleteFlag", info.getDeleteFlag());
            json.put("pubFormats", info.getPubFormats());
            json.put("firstChapterId", info.getFirstChapterId());
            json.put("firstChapterName", info.getFirstChapterName());
            json.put("addTime", info.getAddTime());
            json.put("localMaxChapterNum", info.getLocalMaxChapterNum());
            json.put("localUpdateCatalogTime", info.getLocalUpdateCatalogTime());
            json.put("payMode", info.getPayMode());
            json.put("price", info.getPrice());
            json.put("paid", info.getPaid());
            json.put("disType", info.getDisType());
            json.put("autoBuy", info.getAutoBuy());
            json.put("pubDecryptKey", info.getPubDecryptKey());
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        return json.toString();
    }
}
