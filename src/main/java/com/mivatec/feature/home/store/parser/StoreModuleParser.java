/*
 * Builds the ordered list of modules for the book store home page from one server response.
 * getStoreModules requests the page for the current user, adds the time stored under
 * last_click_sheet_time, and passes the body to parseStoreModules. That method reads each section
 * of the JSON in a fixed order and turns it into a typed list with one of the private parsers. It
 * wraps each non-empty list in a BaseStoreModuleInfo carrying a template, a data type, a title and
 * tracking codes. A section that is missing or empty adds no module, so the result holds only the
 * sections the server sent.
 */
package com.mivatec.feature.home.store.parser;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.BookListInfo;
import com.mivatec.feature.cache.BaseRequest;
import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.bean.BookListItem;
import com.mivatec.feature.home.store.bean.ModuleTrackInfo;
import com.mivatec.feature.home.store.bean.StoreBanner;
import com.mivatec.feature.home.store.bean.StoreEntry;
import com.mivatec.feature.home.store.bean.StoreItemInfo;
import com.mivatec.feature.home.store.bean.StrongText;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 书城首页数据请求
 */

public class StoreModuleParser extends BaseRequest {

    public List<BaseStoreModuleInfo> getStoreModules(){
        // The user id is part of the URL, so the page is requested per account.
        String url = ApiUrls.getLibraryUrl(AccountActions.getUserId());
        // sheetTime is the stored last_click_sheet_time, or 0 when nothing was saved, sent as a
        // decimal string.
        url = HttpUtils.addParam(url, "sheetTime", String.valueOf(PreferenceUtils.getLong("last_click_sheet_time",0)));

        List<BaseStoreModuleInfo> storeBaseBeans = null;
        StringResponseInfo responseJson = NetworkRequest.fetchSync(url);
        // A failed request leaves the result null, which is distinct from an empty module list.
        if (responseJson != null && responseJson.isSuccess()) {
            String data = responseJson.getData();
            // Logs the full response body at error level on every successful load.
            LogUtils.e("mdreader", "requestBookData: "+data);
            storeBaseBeans = parseStoreModules(data);
        }

        return storeBaseBeans;
    }

    /**
     * Returns null only for an empty or null string. Otherwise the returned order is the order of
     * the add calls below, so moving a section block changes where its module lands in the list.
     */
    public static List<BaseStoreModuleInfo> parseStoreModules(String json){
        List<BaseStoreModuleInfo> beans = null;
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject data = new JSONObject(json);
                // The list exists before any section is parsed. If a later section throws, the
                // catch below leaves the modules added before it in place, so the method returns
                // that partial list rather than null.
                beans = new ArrayList<BaseStoreModuleInfo>();
                // banner
                List<StoreBanner> storeBannerList = parseBanners(data.optJSONArray("banners"));
                if (!isEmptyList(storeBannerList)) {
                    BaseStoreModuleInfo<StoreBanner> banner = new BaseStoreModuleInfo<>(BaseStoreModuleInfo.Template.BANNER, BaseStoreModuleInfo.DataType.BANNER);
                    banner.setData(storeBannerList);
                    banner.setTrackInfo(new ModuleTrackInfo("sg_banner_click"));
                    beans.add(banner);
                }
                // entry
                JSONObject categoryAndSheetInfo = data.optJSONObject("entryInfo");
                // parseEntries returns null unless both the category entry and the sheet entry
                // exist, so this module carries both entries or none.
                List<StoreEntry> storeEntryList = parseEntries(categoryAndSheetInfo);

                if (!isEmptyList(storeEntryList)) {
                    BaseStoreModuleInfo<StoreEntry> base = new BaseStoreModuleInfo<>(BaseStoreModuleInfo.Template.ENTRY, BaseStoreModuleInfo.DataType.ENTRY);
                    base.setData(storeEntryList);
                    beans.add(base);
                }

                // 今日精选
                JSONArray todayBooks = data.optJSONArray("todayBooks");
                List<BookInfo> todayBooksDate = parseBooks(todayBooks);
                if(!isEmptyList(todayBooksDate)){
                    // Today's picks use the sliding grid template, while the recommended books use
                    // the plain list template; both use the BOOK data type.
                    BaseStoreModuleInfo<BookInfo> todayBooksBean = new BaseStoreModuleInfo<>(BaseStoreModuleInfo.Template.SLIDE_GRID_BOOK, BaseStoreModuleInfo.DataType.BOOK);
                    todayBooksBean.setData(todayBooksDate);
                    todayBooksBean.setTitle("今日精选");
                    todayBooksBean.setTrackInfo(new ModuleTrackInfo("sg_jingxuan_book"));
                    beans.add(todayBooksBean);
                }


                // 推荐
                JSONArray recommendBooks = data.optJSONArray("recommendBooks");
                List<BookInfo> recommendBooksDate = parseBooks(recommendBooks);
                if(!isEmptyList(recommendBooksDate)){
                    BaseStoreModuleInfo<BookInfo> todayBooksBean = new BaseStoreModuleInfo<>(BaseStoreModuleInfo.Template.LIST_BOOK, BaseStoreModuleInfo.DataType.BOOK);
                    todayBooksBean.setTitle("热门推荐");
                    todayBooksBean.setData(recommendBooksDate);
                    todayBooksBean.setTrackInfo(new ModuleTrackInfo("sg_tuijian_book"));
                    beans.add(todayBooksBean);
                }

                // 热门话题
                JSONArray hearviewRecommendList = data.optJSONArray("hotTopics");
                List<StoreItemInfo> storeItemInfos = parseHotTopics(hearviewRecommendList);
                if(!isEmptyList(storeItemInfos)){
                    BaseStoreModuleInfo<StoreItemInfo> hearviewRecommendListBean = new BaseStoreModuleInfo<>(BaseStoreModuleInfo.Template.TOPIC, BaseStoreModuleInfo.DataType.TOPIC);
                    hearviewRecommendListBean.setTitle("近期热点话题");
                    hearviewRecommendListBean.setData(storeItemInfos);
                    hearviewRecommendListBean.setTrackInfo(new ModuleTrackInfo("sg_topic"));
                    beans.add(hearviewRecommendListBean);
                }

                // 历史上的今天
                JSONObject historyToday = data.optJSONObject("historyToday");
                List<StoreBanner> historyTodayList = parseHistoryToday(historyToday);
                if(!isEmptyList(historyTodayList)){
                    BaseStoreModuleInfo<StoreBanner> historyTodayBean = new BaseStoreModuleInfo<>(BaseStoreModuleInfo.Template.HISTORY, BaseStoreModuleInfo.DataType.HISTORY);
                    historyTodayBean.setTitle("历史上的今天");
                    historyTodayBean.setData(historyTodayList);
                    historyTodayBean.setTrackInfo(new ModuleTrackInfo("sg_history"));
                    beans.add(historyTodayBean);
                }


                // 最新上架
                JSONArray newBooks = data.optJSONArray("newBooks");
                List<BookInfo> newBooksDate = parseBooks(newBooks);
                if(!isEmptyList(newBooksDate)){
                    // Keeps at most four new books. A section of 7 becomes its first 4 through
                    // subList, which is a view backed by the parsed list, while a section of 4 or
                    // fewer is kept as it is.
                    if(newBooksDate.size()>4){
                        newBooksDate = newBooksDate.subList(0,4);
                    }
                    BaseStoreModuleInfo<BookInfo> todayBooksBean = new BaseStoreModuleInfo<>(BaseStoreModuleInfo.Template.LIST_BOOK, BaseStoreModuleInfo.DataType.NEW_BOOK);
                    todayBooksBean.setData(newBooksDate);
                    todayBooksBean.setTitle("最新上架");
                    todayBooksBean.setMoreText("本周上架");
                    todayBooksBean.setTrackInfo(new ModuleTrackInfo("sg_shangjia_book", "sg_shangjia_more"));
                    // The description comes from the top-level newBookDesc field, not from the
                    // books array.
                    todayBooksBean.setDesc(data.optString("newBookDesc"));
                    beans.add(todayBooksBean);
                }

                // 影视原著
                JSONArray screenBooks = data.optJSONArray("screenBooks");
                List<BookInfo> screenBooksDate = parseBooks(screenBooks);
                if(!isEmptyList(screenBooksDate)){
                    BaseStoreModuleInfo<BookInfo> todayBooksBean = new BaseStoreModuleInfo<>(BaseStoreModuleInfo.Template.LABEL_LIST_BOOK, BaseStoreModuleInfo.DataType.BOOK_LIST);
                    todayBooksBean.setTitle("影视原著");
                    todayBooksBean.setMoreText("查看更多");
                    todayBooksBean.setData(screenBooksDate);
                    // The module id is the top-level screenSheetId, or 0 when that field is
                    // missing.
                    todayBooksBean.setId(data.optInt("screenSheetId"));
                    todayBooksBean.setTrackInfo(new ModuleTrackInfo("sg_yingshi_book", "sg_yingshi_more"));

                    beans.add(todayBooksBean);
                }

                // 分类
                JSONArray categoryList = data.optJSONArray("categories");
                // Reuses CategoryParser's parser, so categories here follow its null-on-empty rule
                // and its id, name and picture mapping.
                List<BookListItem> categories = CategoryParser.parseCategories(categoryList);
                if(!isEmptyList(categories)){
                    BaseStoreModuleInfo<BookListItem> list = new BaseStoreModuleInfo<>(BaseStoreModuleInfo.Template.GRID_CATEGORY, BaseStoreModuleInfo.DataType.CATEGORY);
                    list.setTitle("热门分类");
                    list.setData(categories);
                    list.setTrackInfo(new ModuleTrackInfo("sg_fenlei", "sg_fenlei_more"));

                    beans.add(list);
                }

                // 榜单
                if(data.has("ranks")){
                    JSONArray ranks = data.optJSONArray("ranks");
                    if(!isEmptyArray(ranks)){
                        int length = ranks.length();
                        JSONObject rank;
                        for (int i = 0; i < length; i++) {
                            rank = ranks.optJSONObject(i);
                            List<BookInfo> rankBooks = parseBooks(rank.optJSONArray("books"));
                            if(!isEmptyList(rankBooks)){
                                BaseStoreModuleInfo<BookInfo> list = new BaseStoreModuleInfo<>(BaseStoreModuleInfo.Template.LIST_BOOK, BaseStoreModuleInfo.DataType.BOOK_LIST);
                                list.setData(rankBooks);
                                list.setId(rank.optInt("id"));
                                list.setTitle(rank.optString("name"));
                                list.setMoreText("查看更多");
                                list.setTrackInfo(new ModuleTrackInfo("sg_bangdan_book", "sg_bangdan_more"));
                                beans.add(list);
                            }
                        }
                    }
                }

                // 书单
                JSONArray sheets = data.optJSONArray("sheets");
                // This calls the private parseSheets below, which maps id, name, picture and books
                // the same way SheetListParser.parseSheets does.
                List<BookListInfo> bookListInfos = parseSheets(sheets);
                if(!isEmptyList(bookListInfos)){
                    BaseStoreModuleInfo<BookListInfo> list = new BaseStoreModuleInfo<>(BaseStoreModuleInfo.Template.LIST_BOOK_LIST,BaseStoreModuleInfo.DataType.BOOK_LIST);
                    list.setTitle("精选书单");
                    list.setMoreText("全部书单");
                    list.setData(bookListInfos);
                    // Sheets get a third tracking code, for the all-more action, in addition to
                    // the item code and the more code.
                    ModuleTrackInfo trackInfo = new ModuleTrackInfo("sg_shudan", "sg_shudan_more");
                    trackInfo.setAllMoreCode("sg_shudan_allmore");
                    list.setTrackInfo(trackInfo);
                    list.setMoreDesc(data.optString("moreSheetDesc"));
                    beans.add(list);
                }

            } catch (Exception e) {
                // Any exception, not only JSON errors, is logged and swallowed, and beans keeps
                // the modules built so far.
                LogUtils.e("BookStoreDataRequest", "requestBookData: " + e);
            }

        }


        return beans;
    }

    /**
     * Skips elements that are not objects, and returns null rather than an empty list for an empty
     * array.
     */
    private static List<StoreBanner> parseBanners(JSONArray banners) {
        List<StoreBanner> storeBannerList = null;
        if(!isEmptyArray(banners)) {
            storeBannerList = new ArrayList<>();
            int length = banners.length();
            JSONObject banner;
            for (int i = 0; i < length; i++) {
                banner = banners.optJSONObject(i);
                if(banner != null) {
                    storeBannerList.add(parseBanner(banner));
                }
            }
        }
        return storeBannerList;
    }

    /**
     * Maps subject to the name and image to the image URL; it returns null only for a null object.
     */
    private static StoreBanner parseBanner(JSONObject banner) {
        StoreBanner storeBanner = null;
        if(banner != null) {
            storeBanner = new StoreBanner();
            storeBanner.setId(banner.optInt("id"));
            storeBanner.setName(banner.optString("subject"));
            storeBanner.setImageUrl(banner.optString("image"));
            storeBanner.setActionUrl(banner.optString("actionUrl"));
        }
        return storeBanner;
    }

    /**
     * Wraps the single history object in a one-element list so it fits the list-based module; it
     * returns null when the section is absent.
     */
    private static List<StoreBanner> parseHistoryToday(JSONObject historyToday) {
        List<StoreBanner> list = null;
        if(historyToday != null) {
            list = new ArrayList<>(1);
            list.add(parseBanner(historyToday));
        }
        return list;
    }

    /**
     * A topic keeps tags only when at least one tag parses, so a topic whose tags array is empty
     * or has no objects leaves its tags unset.
     */
    private static List<StoreItemInfo> parseHotTopics(JSONArray result) {
        List<StoreItemInfo> storeTopics = null;
        if(!isEmptyArray(result)) {
            storeTopics = new ArrayList<>();
            int length = result.length();
            JSONObject topicJson;
            StoreItemInfo storeItemInfo;
            for (int i = 0; i < length; i++) {
                topicJson = result.optJSONObject(i);
                if (topicJson != null) {
                    storeItemInfo = new StoreItemInfo();
                    storeItemInfo.setId(topicJson.optInt("id"));
                    storeItemInfo.setTitle(topicJson.optString("title"));
                    storeItemInfo.setTopicImage(topicJson.optString("image"));
                    storeItemInfo.setDesc(topicJson.optString("desc"));
                    if (topicJson.has("tags")) {
                        JSONArray tags = topicJson.optJSONArray("tags");
                        List<StrongText> categoryInfos = parseStrongTexts(tags);
                        if (categoryInfos != null && !categoryInfos.isEmpty()) {
                            storeItemInfo.setTags(categoryInfos);
                        }
                    }
                    storeTopics.add(storeItemInfo);
                }
            }
        }
        return storeTopics;
    }

    private static List<StoreEntry> parseEntries(JSONObject categoryAndSheetInfo) {
        List<StoreEntry> storeEntryList = null;
        if(categoryAndSheetInfo != null) {
            StoreEntry categoryEntry = parseEntry(categoryAndSheetInfo.optJSONObject("category"));

            StoreEntry sheetEntry = parseEntry(categoryAndSheetInfo.optJSONObject("sheet"));

            List<StoreEntry> entries = new ArrayList<>();
            // 分类和书单入口都存在时才返回
            if(categoryEntry != null && sheetEntry != null){
                entries.add(categoryEntry);
                categoryEntry.setType(0);
                entries.add(sheetEntry);
                sheetEntry.setType(1);
                storeEntryList = entries;
            }
        }
        return storeEntryList;
    }

    private static StoreEntry parseEntry(JSONObject object) {
        StoreEntry storeEntry = null;
        if (object != null) {
            storeEntry = new StoreEntry();
            storeEntry.setTitle(object.optString("title"));
            storeEntry.setDesc(object.optString("desc"));
            storeEntry.setIconUrl(object.optString("image"));
            storeEntry.setShowRed(object.optInt("showRed") == 1);
        }
        return storeEntry;
    }

    /**
     * Maps each element to a BookInfo in array order, with cover as the cover URL and screenType
     * as the filmize type. Labels are set only when the tags array yields at least one tag.
     */
    private static List<BookInfo> parseBooks(JSONArray result) {
        List<BookInfo> data = null;
        if(!isEmptyArray(result)) {
            data = new ArrayList<>();
            int length = result.length();
            JSONObject jsonObject;
            BookInfo bookInfo;
            for (int i = 0; i < length; i++) {
                jsonObject = result.optJSONObject(i);
                bookInfo = new BookInfo();
                bookInfo.setBookID(jsonObject.optInt("id"));
                bookInfo.setBookName(jsonObject.optString("name"));
                bookInfo.setAuthorName(jsonObject.optString("authorName"));
                bookInfo.setIntroduction(jsonObject.optString("introduction"));
                bookInfo.setDescription(jsonObject.optString("description"));
                bookInfo.setCoverUrl(jsonObject.optString("cover"));
                bookInfo.setFilmizeType(jsonObject.optInt("screenType"));
                if (jsonObject.has("tags")) {
                    JSONArray tags = jsonObject.optJSONArray("tags");
                    List<StrongText> categoryInfos = parseStrongTexts(tags);
                    if (categoryInfos != null && !categoryInfos.isEmpty()) {
                        bookInfo.setLabelList(categoryInfos);
                    }
                }
                data.add(bookInfo);
            }
        }
        return data;
    }


    /**
     * A tag is strong only when its strong value is 1. Elements that are not objects are skipped,
     * and an empty input array returns null.
     */
    private static List<StrongText> parseStrongTexts(JSONArray tags) {
        List<StrongText> data = null;
        if(!isEmptyArray(tags)) {
            data = new ArrayList<>();
            int length = tags.length();
            JSONObject tag;
            StrongText tagInfo;
            for (int i = 0; i < length; i++) {
                tag = tags.optJSONObject(i);
                if (tag != null) {
                    tagInfo = new StrongText();
                    tagInfo.setName(tag.optString("name"));
                    tagInfo.setShowStrong(tag.optInt("strong") == 1);
                    data.add(tagInfo);
                }
            }
        }
        return data;
    }

    /**
     * Each sheet's id, name, picture and books are read in array order, with the books parsed by
     * parseSheetBooks; an empty array returns null.
     */
    private static List<BookListInfo> parseSheets(JSONArray sheets) {
        List<BookListInfo> bookListInfoList = null;
        if(!isEmptyArray(sheets)){
            bookListInfoList = new ArrayList<>();
            int length = sheets.length();
            JSONObject bookListObj;
            BookListInfo bookListInfo;
            JSONArray bookArr;
            for (int i = 0; i < length; i++) {
                bookListObj = sheets.optJSONObject(i);
                bookListInfo = new BookListInfo();
                bookListInfo.setId(bookListObj.optInt("id"));
                bookListInfo.setName(bookListObj.optString("name"));
                bookListInfo.setCoverUrl(bookListObj.optString("picture"));
                bookArr = bookListObj.optJSONArray("books");
                bookListInfo.setBooks(parseSheetBooks(bookArr));
                bookListInfoList.add(bookListInfo);
            }
        }
        return bookListInfoList;
    }

}
