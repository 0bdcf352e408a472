/*
 * A process-wide singleton that holds one catalog list tagged with the key bookId_uid. Lookups
 * give results only when the caller's bookId and uid build the same key. initCache keeps the given
 * list object itself, so destroy empties that same list and clears the key, and after that every
 * lookup returns null. Example: bookId "42" and uid "7" give the key "42_7".
 */
package com.melnetro.android.reader.business;

import android.text.TextUtils;

import com.melnetro.android.bookcontent.bean.PayBookCatalogInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录缓存
 */
public class CatalogCache {

    private static CatalogCache instance = null;

    private CatalogCache(){

    }

    public static synchronized CatalogCache getInstance(){
        if(instance == null){
            instance = new CatalogCache();
        }
        return instance;
    }

    private String mKey; //缓存数据key唯一约束,用于判断缓存数据是否当前阅读器相关数据

    private volatile List<PayBookCatalogInfo> mLocalCatalogList = null;

    /**
     * A null bookId or a null list leaves the existing cache as it is.
     */
    public void initCache(String bookId, String uid, List<PayBookCatalogInfo> list) {
        String temKey = createKey(bookId, uid);
        if (temKey != null && list != null) {
            mKey = temKey;
            mLocalCatalogList = list;
        }
    }

    public void destroy() {
        mKey = null;
        if (mLocalCatalogList != null) {
            mLocalCatalogList.clear();
        }
    }

    public PayBookCatalogInfo getBookCatalogByCid(String uid, String bookId, String chapterId) {
        if(mLocalCatalogList == null){
            return null;
        }
        String key = createKey(bookId, uid);
        if (key != null && key.equals(mKey)) {
            for (PayBookCatalogInfo info : mLocalCatalogList) {
                if (info != null && chapterId != null && chapterId.equals(info.getChapterId())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an empty cache, an empty request or a key mismatch. Otherwise it returns
     * the requested chapter ids whose download state is 0, in cache order; this list may be empty.
     */
    public List<String> getNeedDownLoadCidList(String uid, String bookId, List<String> list) {
        if (mLocalCatalogList == null || mLocalCatalogList.isEmpty() || list == null || list.isEmpty()) {
            return null;
        }
        List<String> downloadList = new ArrayList<>();
        String key = createKey(bookId, uid);
        if (key != null && key.equals(mKey)) {
            for (PayBookCatalogInfo info : mLocalCatalogList) {
                if (list.contains(info.getChapterId()) && info.getDownloadState() == 0) {
                    downloadList.add(info.getChapterId());
                }
            }
        } else {
            return null;
        }
        return downloadList;
    }

    /**
     * Walks the cache in list order, skips entries whose chapter state is not 1, and collects
     * entries whose oId is at least chapterIndex until size of them are taken. Example: with size
     * 2, chapterIndex 5 and oIds 3, 5, 6, 7, all in state 1, the result is 5 and 6.
     */
    public List<PayBookCatalogInfo> getBookCatalogListFromChapterIndex(String uid, String bookId,
            int chapterIndex, int size) {
        if (mLocalCatalogList == null || size <= 0) {
            return null;
        }
        String key = createKey(bookId, uid);
        if (TextUtils.isEmpty(key) || !key.equals(mKey)) {
            return null;
        }

        List<PayBookCatalogInfo> resultList = new ArrayList<PayBookCatalogInfo>();

        for (PayBookCatalogInfo info : mLocalCatalogList) {
            if (info.getChapterState() != 1) {
                continue;
            }
            if (info.getoId() >= chapterIndex) {
                resultList.add(info);
                size--;
            }
            //添加章节数量有限制
            if (size == 0) {
                break;
            }
        }
        return resultList;
    }

    /**
     * A null bookId gives no key. A null uid is still joined into the key as the text "null".
     */
    private static String createKey(String bookId, String uid) {
        if (bookId != null) {
            return bookId + "_" + uid;
        } else {
            return null;
        }

    }
}
