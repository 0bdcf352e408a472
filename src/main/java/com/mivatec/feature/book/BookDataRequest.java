/*
 * Fetches book data synchronously over the network and turns the JSON replies into bean objects.
 * Each request method builds a URL from ApiUrls, some with the signed-in user id, calls
 * NetworkRequest.fetchSync on the calling thread and hands the reply text to a static parser. The
 * parsers build on one another: parseBookInfo is reused by parseBookData, requestBookDetail and
 * parseRecommendBooks, and parseBuyBookInfo serves both the paper-book request and the detail
 * reply. Most request methods return null, or a result carrying only an error code, when the reply
 * is missing, unsuccessful or unparseable. requestBookDetail instead always returns a ResultInfo
 * whose finished flag marks success.
 */
package com.mivatec.feature.book;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.UiConstants;
import com.mivatec.feature.bean.Author;
import com.mivatec.feature.bean.BookContentInfo;
import com.mivatec.feature.bean.BookDetailData;
import com.mivatec.feature.bean.BookExtInfo;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.BookListInfo;
import com.mivatec.feature.bean.BookResult;
import com.mivatec.feature.bean.BookStatusInfo;
import com.mivatec.feature.bean.Chapter;
import com.mivatec.feature.bean.DeclaimerInfo;
import com.mivatec.feature.buy.BuyBookInfo;
import com.mivatec.feature.cache.BaseRequest;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDataRequest extends BaseRequest {

    /**
     * Has three outcomes. A successful reply gives the parsed book with the reply's extra data
     * stored as its content. An unsuccessful reply gives an empty BookResult that holds only the
     * reply's code. No reply at all gives null.
     */
    public BookResult requestBookData(int id) {
        BookResult result = null;
        StringResponseInfo infoResult = NetworkRequest.fetchSync(ApiUrls.getBookUrl(id));
        if (infoResult != null && infoResult.isSuccess()) {
            String data = infoResult.getData();
            LogUtils.e("mdreader", "requestBookData: " + data);
            // parseBookData returns null for empty data or unparseable JSON, and that null is
            // returned as it is.
            result = parseBookData(data);
            if (result != null) {
                // The content comes from the response wrapper's extra data, not from the JSON
                // body, so it is attached only after parsing succeeds.
                result.setContent(infoResult.getExtraData());
            }
        } else if (infoResult != null) {
            result = new BookResult();
            result.setErrorCode(infoResult.getCode());
        }
        return result;
    }

    /**
     * Returns null unless the reply succeeds and its text starts with UiConstants.openBraceText.
     * Text that passes that check but fails to parse leaves jsonObject null, which
     * parseBuyBookInfo then turns into null.
     */
    public BuyBookInfo requestBuyBookInfo(int bookId) {
        BuyBookInfo result = null;
        StringResponseInfo infoResult = NetworkRequest.fetchSync(ApiUrls.getPaperBookUrl(bookId));
        if (infoResult != null && infoResult.isSuccess()) {
            String infoStr = infoResult.getData();
            if (!TextUtils.isEmpty(infoStr) && infoStr.startsWith(UiConstants.openBraceText)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(infoStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result = parseBuyBookInfo(jsonObject);
            }
        }
        return result;
    }

    /**
     * Copies each field one to one with optInt and optString, so a missing key gives 0 or an empty
     * string instead of failing. Only a null object yields null, which makes this usable on an
     * optJSONObject result without a separate check.
     */
    public static BuyBookInfo parseBuyBookInfo(JSONObject buyBookJson) {
        if (buyBookJson == null) {
            return null;
        }
        BuyBookInfo buyBookInfo = new BuyBookInfo();

        buyBookInfo.setBookId(buyBookJson.optInt("bookId"));
        buyBookInfo.setBookName(buyBookJson.optString("bookName"));
        buyBookInfo.setAuthor(buyBookJson.optString("authorName"));
        buyBookInfo.setItemId(buyBookJson.optString("itemId"));
        buyBookInfo.setMerchantIcon(buyBookJson.optString("merchantIcon"));
        buyBookInfo.setMerchantName(buyBookJson.optString("merchantName"));
        buyBookInfo.setMerchantDesc(buyBookJson.optString("merchantDesc"));
        buyBookInfo.setOriginalPrice(buyBookJson.optString("originalPrice"));
        buyBookInfo.setPrice(buyBookJson.optString("price"));
        buyBookInfo.setSalesVolume(buyBookJson.optInt("salesVolume"));
        buyBookInfo.setPromotionIconUrl(buyBookJson.optString("promotionIcon"));
        buyBookInfo.setPromotionDesc(buyBookJson.optString("promotionDesc"));

        // Each key of the optional tbkUrls object becomes one jump URL entry, in the order keys()
        // returns them. For example, {"a":"u1","b":"u2"} calls addJumpUrls("a","u1") and
        // addJumpUrls("b","u2"). A missing or non-object value adds none.
        JSONObject tbkObj = buyBookJson.optJSONObject("tbkUrls");

        if (tbkObj != null) {
            Iterator<String> keysIterator = tbkObj.keys();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                buyBookInfo.addJumpUrls(key, tbkObj.optString(key));
            }
        }
        return buyBookInfo;
    }

    /**
     * Builds a BookResult from a reply holding bookInfo, chapters, an optional extraInfo and an
     * optional readerInfo. Every step runs inside one try, and any exception there turns the whole
     * result into null. Callers therefore get either a result for the full reply or nothing; a
     * result missing only some chapters never comes back.
     */
    public static BookResult parseBookData(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        BookResult book = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            book = new BookResult();
            List<Chapter> items = new ArrayList<>();
            // This is null when bookInfo is absent or has no id. The result then carries a null
            // BookInfo, unless extraInfo is present, in which case the setters below throw and the
            // result becomes null.
            BookInfo bookInfo = parseBookInfo(jsonObject.optJSONObject("bookInfo"));
            JSONArray chaptersJson = jsonObject.optJSONArray("chapters");

            // optJSONArray gives null for a missing or non-array chapters value, so length()
            // throws here and the catch returns null. A non-object element makes itemObj null and
            // fails the same way.
            int length = chaptersJson.length();
            for (int i = 0; i < length; i++) {
                JSONObject itemObj = chaptersJson.optJSONObject(i);
                Chapter item = new Chapter();
                item.setId(itemObj.optInt("id"));
                item.setName(itemObj.optString("title"));
                item.setContent(itemObj.optString("content"));
                item.setAudioUrl(itemObj.optString("audio"));
                item.setSubtitle(itemObj.optString("subtitle"));
                item.setGoldenPhrase(itemObj.optString("goldenPhrase"));
                items.add(item);
            }
            // has() only checks that the key exists. If the value is not an object, extraInfoJson
            // is null and the setters throw, which discards the whole result.
            if (jsonObject.has("extraInfo")) {
                JSONObject extraInfoJson = jsonObject.optJSONObject("extraInfo");
                bookInfo.setDeclaration(extraInfoJson.optString("declaration"));
                bookInfo.setCopywriter(extraInfoJson.optString("copywriter"));
            }

            if (jsonObject.has("readerInfo")) {
                JSONObject readerInfoJson = jsonObject.optJSONObject("readerInfo");
                // A readerInfo without an id, or one that is not an object, leaves the result with
                // no DeclaimerInfo at all.
                if (readerInfoJson != null && readerInfoJson.has("id")) {
                    DeclaimerInfo declaimerInfo = new DeclaimerInfo();
                    book.setDeclaimerInfo(declaimerInfo);

                    declaimerInfo.setId(readerInfoJson.optInt("id"));
                    declaimerInfo.setName(readerInfoJson.optString("name"));
                    // The JSON keys and setter names differ here: avatar goes to title, poster to
                    // summary and job to footer.
                    declaimerInfo.setTitle(readerInfoJson.optString("avatar"));
                    declaimerInfo.setSummary(readerInfoJson.optString("poster"));
                    declaimerInfo.setFooter(readerInfoJson.optString("job"));

                    if (readerInfoJson.has("resume")) {
                        JSONArray resumeInfoJsonArray = readerInfoJson.optJSONArray("resume");
                        // A resume value that is not an array counts as empty. An empty list
                        // leaves the items unset rather than setting an empty list.
                        int resumeCount = resumeInfoJsonArray == null ? 0 : resumeInfoJsonArray.length();
                        if (resumeCount > 0) {
                            List<String> resumeContents = new ArrayList<>();
                            for (int resumeIndex = 0; resumeIndex < resumeCount; resumeIndex++) {
                                resumeContents.add(resumeInfoJsonArray.optString(resumeIndex));
                            }
                            declaimerInfo.setItems(resumeContents);
                        }
                    }

                    if (readerInfoJson.has("works")) {
                        JSONArray sectionJsonArray = readerInfoJson.optJSONArray("works");
                        // The works value follows the same rule as resume: non-array or empty
                        // leaves the sections unset. A non-object entry makes sectionItemJson null
                        // and throws, which discards the whole result.
                        int sectionCount = sectionJsonArray == null ? 0 : sectionJsonArray.length();
                        if (sectionCount > 0) {
                            List<DeclaimerInfo.DeclaimerSection> sections = new ArrayList<>();
                            for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
                                JSONObject sectionItemJson = sectionJsonArray.optJSONObject(sectionIndex);
                                DeclaimerInfo.DeclaimerSection section = new DeclaimerInfo.DeclaimerSection();
                                section.setName(sectionItemJson.optString("name"));
                                section.setContent(sectionItemJson.optString("detail"));
                                sections.add(section);
                            }
                            declaimerInfo.setSections(sections);
                        }
                    }

                }
            }

            book.setBookInfo(bookInfo);
            book.setItems(items);
        } catch (Exception e) {
            LogUtils.e("BookInfoRequest", "requestBookData: " + e);
            book = null;
        }
        return book;
    }

    /**
     * The code and message always mirror the reply when there is one. finished is set only when
     * the body parses and holds a bookInfo key. A null reply, an unsuccessful or empty body, or a
     * parse failure returns the ResultInfo with finished unset and no result.
     */
    public ResultInfo<BookDetailData> requestBookDetail(int bookId) {
        String url = ApiUrls.getBookIntroduceUrl(bookId, AccountActions.getUserId());
        // 构建返回的值
        ResultInfo<BookDetailData> resultInfo = new ResultInfo<>();
        StringResponseInfo infoResult = NetworkRequest.fetchSync(url);
        if (infoResult != null) {
            resultInfo.setErrCode(infoResult.getCode());
            resultInfo.setErrMsg(infoResult.getMessage());
            String data = infoResult.getData();

            LogUtils.e("BookInfoRequest", "requestBookDetailInfo: " + data);

            if (infoResult.isSuccess() && !TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only the bookInfo key gates success. Every other section is optional and
                    // simply left unset when its key is missing.
                    if (jsonObject.has("bookInfo")) {
                        resultInfo.setFinished(true);
                        BookDetailData detailData = new BookDetailData();
                        JSONObject bookInfo = jsonObject.optJSONObject("bookInfo");
                        // parseBookInfo returns null when the "bookInfo" value is not an object or
                        // has no "id". When the value is not an object, the label and keyword
                        // checks below are skipped.
                        detailData.setBookInfo(parseBookInfo(bookInfo));
                        if (bookInfo != null && bookInfo.has("knowledge")) {
                            detailData.setLabels(parseArray(bookInfo.optJSONArray("knowledge")));
                        }
                        if (bookInfo != null && bookInfo.has("population")) { // 适用人群/适用行业
                            detailData.setKeywords(parseArray(bookInfo.optJSONArray("population")));
                        }
                        if (jsonObject.has("otherInfo")) {
                            detailData.setRankings(parseNotes(jsonObject.optJSONArray("otherInfo")));
                        }
                        if (jsonObject.has("authorInfo")) { // 作者信息
                            detailData.setComments(parseAuthors(jsonObject.optJSONArray("authorInfo")));
                        }
                        if (jsonObject.has("recommendBooks")) { // 本书相关推荐书籍
                            detailData.setRecommendBooks(parseRecommendBooks(jsonObject.optJSONArray("recommendBooks")));
                        }
                        if (jsonObject.has("recommendSheets")) { // 本书相关书单
                            detailData.setBanners(parseSheets(jsonObject.optJSONArray("recommendSheets")));
                        }
                        // 纸书购买信息
                        if(jsonObject.has("paperBookInfo")){
                            // parseBuyBookInfo returns null when paperBookInfo is not an object,
                            // so the buy info can be null even when the key exists.
                            detailData.setBuyBookInfo(parseBuyBookInfo(jsonObject.optJSONObject("paperBookInfo")));
                        }
                        resultInfo.setResult(detailData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return resultInfo;
    }

    /**
     * Returns null when the object is null or has no id key. Otherwise every field falls back to
     * 0, an empty string or false. isCollected is true only for exactly 1: a value of 1 gives
     * true, while 0, 2 or a missing key give false. A new BookExtInfo is always attached, so a
     * returned BookInfo never has null ext info.
     */
    public static BookInfo parseBookInfo(JSONObject bookInfoJson) {
        if (bookInfoJson == null || !bookInfoJson.has("id")) {
            return null;
        }
        BookInfo bookInfo = new BookInfo();
        bookInfo.setBookID(bookInfoJson.optInt("id"));
        bookInfo.setBookName(bookInfoJson.optString("name"));
        bookInfo.setAuthorName(bookInfoJson.optString("authorName"));
        bookInfo.setDescription(bookInfoJson.optString("description"));
        bookInfo.setIntroduction(bookInfoJson.optString("introduction"));
        bookInfo.setAdvantage(bookInfoJson.optString("advantage"));
        bookInfo.setCoverUrl(bookInfoJson.optString("cover"));
        bookInfo.setShareUrl(bookInfoJson.optString("shareUrl"));
        bookInfo.setDownloadUrl(bookInfoJson.optString("downloadUrl"));
        bookInfo.setReadTime(bookInfoJson.optInt("estimatedTime"));
        bookInfo.setCollected(bookInfoJson.optInt("isCollected") == 1);

        BookExtInfo bookExtInfo = new BookExtInfo();
        bookExtInfo.setStrongParams(bookInfoJson.optString("strongParam"));
        bookInfo.setExtInfo(bookExtInfo);
        return bookInfo;
    }

    /**
     * Returns null, not an empty list, for a missing or empty array. Each sheet's books go through
     * the inherited parseArray.
     */
    private static List<BookListInfo> parseSheets(JSONArray sheetsJson) {
        if (sheetsJson == null || sheetsJson.length() <= 0) {
            return null;
        }
        List<BookListInfo> sheetList = new ArrayList<>();
        int length = sheetsJson.length();
        for (int i = 0; i < length; i++) {
            JSONObject sheetJson = sheetsJson.optJSONObject(i);
            BookListInfo sheetInfo = new BookListInfo();
            sheetInfo.setId(sheetJson.optInt("id"));
            sheetInfo.setName(sheetJson.optString("name"));
            sheetInfo.setCoverUrl(sheetJson.optString("picture"));
            sheetInfo.setBooks(parseArray(sheetJson.optJSONArray("books")));
            sheetList.add(sheetInfo);
        }
        return sheetList;
    }

    /**
     * Unlike the other list parsers, an empty array gives an empty list, and null is returned only
     * for a null array. Elements that are not objects or lack an id still add a null entry, so the
     * list size equals the array length. For example, [{"id":3},{}] gives [book 3, null].
     */
    public static List<BookInfo> parseRecommendBooks(JSONArray recommendJson) {
        if (recommendJson == null) {
            return null;
        }
        List<BookInfo> recommendBooks = new ArrayList<>();
        int length = recommendJson.length();
        for (int i = 0; i < length; i++) {
            JSONObject bookInfoJson = recommendJson.optJSONObject(i);
            BookInfo bookInfo = parseBookInfo(bookInfoJson);
            recommendBooks.add(bookInfo);
        }
        return recommendBooks;
    }

    /**
     * Returns null for a missing or empty array. Non-object elements are skipped, so the list can
     * be shorter than the array.
     */
    public static List<BookContentInfo> parseNotes(JSONArray notesJson) {
        if (notesJson == null || notesJson.length() <= 0) {
            return null;
        }
        List<BookContentInfo> notes = new ArrayList<>();
        int length = notesJson.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = notesJson.optJSONObject(i);
            if (jsonObject != null) {
                BookContentInfo note = new BookContentInfo();
                note.setContent(jsonObject.optString("content"));
                note.setInscribe(jsonObject.optString("inscribe"));
                notes.add(note);
            }
        }
        return notes;
    }

    /**
     * Follows the same rules as parseNotes: null for a missing or empty array, and non-object
     * entries skipped.
     */
    private static List<Author> parseAuthors(JSONArray authorJson) {
        if (authorJson == null || authorJson.length() <= 0) {
            return null;
        }
        List<Author> authors = new ArrayList<>();

        int length = authorJson.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = authorJson.optJSONObject(i);
            if (jsonObject != null) {
                Author author = new Author();
                author.setId(jsonObject.optInt("id"));
                author.setName(jsonObject.optString("name"));
                author.setOriginalName(jsonObject.optString("originalName"));
                author.setDescription(jsonObject.optString("description"));
                authors.add(author);
            }
        }
        return authors;
    }

    /**
     * Returns null on an unsuccessful reply or a JSON parse error. Otherwise the books array goes
     * through parseRecommendBooks, so a missing books key also gives null, and entries without an
     * id show up as null elements.
     */
    public List<BookInfo> requestBooks(int bookId) {
        String url = ApiUrls.getRelatedBooksUrl(AccountActions.getUserId(), bookId);
        List<BookInfo> books = null;
        StringResponseInfo infoResult = NetworkRequest.fetchSync(url);
        if (infoResult != null && infoResult.isSuccess()) {
            String data = infoResult.getData();
            try {
                JSONObject jsonObject = new JSONObject(data);
                books = parseRecommendBooks(jsonObject.optJSONArray("books"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return books;
    }

    /**
     * Returns a status only when the response succeeds and its code is exactly "200". A null
     * response gives null.
     */
    public BookStatusInfo requestCollectStatus(int bookId) {
        String url = ApiUrls.getBookStatusUrl(AccountActions.getUserId(), bookId);
        BookStatusInfo statusInfo = null;

        StringResponseInfo infoResult = NetworkRequest.fetchSync(url);
        if (infoResult == null) {
            return null;
        }

        String errCode = infoResult.getCode();
        if (infoResult.isSuccess() && TextUtils.equals(errCode, "200")) {

            String data = infoResult.getData();

            // statusInfo is created only after the body parses, so a parse failure returns null.
            // Nothing after that point throws JSONException.
            try {
                JSONObject jsonObject = new JSONObject(data);
                statusInfo = new BookStatusInfo();
                // isDone equal to 1 sets the free flag, and isCollectedBook equal to 1 sets the
                // collected flag. Any other value, or a missing key, gives false.
                statusInfo.setFree(jsonObject.optInt("isDone") == 1);
                statusInfo.setCollected(jsonObject.optInt("isCollectedBook") == 1);
                JSONArray phrasesJsonArray = jsonObject.optJSONArray("collectedPhrases");
                // A missing collectedPhrases value still yields an empty, non-null id list.
                // Non-numeric entries become 0; for example, [4,"x"] gives [4, 0].
                int count = phrasesJsonArray == null ? 0 : phrasesJsonArray.length();
                List<Integer> idList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    int id = phrasesJsonArray.optInt(i);
                    idList.add(id);
                }
                statusInfo.setTagIds(idList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return statusInfo;
    }
}
