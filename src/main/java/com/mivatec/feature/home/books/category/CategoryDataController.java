/*
 * Serves category detail records from a process-wide memory cache, a persisted JSON copy, or the
 * remote parser. getCategory reads memory first and then the stored JSON. fetchAndCache goes to
 * the remote source and fills memory, disk and the loaded flag. isCached reports whether such a
 * fetch has succeeded since the last release, and release empties both static maps.
 */
package com.mivatec.feature.home.books.category;

import android.text.TextUtils;
import android.util.SparseArray;

import com.mivatec.feature.bean.CategoryInfo;
import com.mivatec.feature.cache.SimpleDataCache;
import com.mivatec.feature.home.store.parser.SheetDetailParser;
import com.melnetro.android.core.network.security.SecurityGuardWrapper;

public class CategoryDataController {


    /**
     * Static, so every controller instance shares these maps until release() clears them.
     */
    private static final SparseArray<CategoryInfo> categoryCache = new SparseArray<>();
    private static final SparseArray<Boolean> loadedFlags = new SparseArray<>();

    private SheetDetailParser remoteSource = new SheetDetailParser();

    public CategoryInfo getCategory(int id) {
        CategoryInfo bookInfo = categoryCache.get(id);
        if(categoryCache.get(id) != null) {
            bookInfo = categoryCache.get(id);
        } else {
            String json = SimpleDataCache.getCategoryDetailJson(id);
            if(!TextUtils.isEmpty(json)) {
                json = SecurityGuardWrapper.decryptHttpContent(json);
                bookInfo = remoteSource.parseSheetDetail(id, json);
            }
        }
        return bookInfo;
    }

    public boolean isCached(int id) {
        Boolean flag = loadedFlags.get(id);
        // An id that was never fetched has no entry, so for example isCached(7) returns false.
        return flag == null ? false : flag.booleanValue();
    }

    public CategoryInfo fetchAndCache(int id) {
        CategoryInfo bookInfo = null;

        bookInfo = remoteSource.getSheetDetail(id);

        //缓存数据
        if(bookInfo != null && !bookInfo.isEmpty()) {
            categoryCache.put(id, bookInfo);
            if(!TextUtils.isEmpty(bookInfo.getRawJson())) {
                SimpleDataCache.saveCategoryDetailJson(id, bookInfo.getRawJson());
            }
            loadedFlags.put(id, true);
        }

        return bookInfo;
    }

    public static void release( ) {
        categoryCache.clear();
        loadedFlags.clear();
    }
}
