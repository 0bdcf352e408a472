package com.melnetro.android.features.bookshelf.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.utils.event.api.EventBusWrapper;

/**
 * 书架数据：记下书籍最近阅读的时间，并通知书架刷新书签列表；预取书籍封面，书架显示时可直接用缓存。
 */
public class BookshelfDataManager {

    private static final String PREFS_NAME = "bookshelf_data";

    private static final String KEY_READ_TIME = "read_time_";

    private static BookshelfDataManager sInstance;

    public static synchronized BookshelfDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookshelfDataManager();
        }
        return sInstance;
    }

    /**
     * @param updateReadTime 是否把最近阅读时间记为现在
     * @param notifyShelf    是否通知书架刷新书签列表
     */
    public void updateBook(String bookId, int bookSource, boolean updateReadTime, boolean notifyShelf) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        if (updateReadTime) {
            getPreferences().edit().putLong(KEY_READ_TIME + bookSource + "_" + bookId, System.currentTimeMillis())
                    .apply();
        }
        if (notifyShelf) {
            BookShelfEvent event = new BookShelfEvent();
            event.event = BookShelfEvent.EVENT_SYNC_BOOKMARK;
            event.refreshBookMarkList = true;
            event.affectMarkNum = 1;
            EventBusWrapper.post(event);
        }
    }

    /**
     * 预取封面图片到图片缓存。
     */
    public static void updateBookCover(String coverUrl) {
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.getInstance().loadImage(coverUrl, null);
        }
    }

    private static SharedPreferences getPreferences() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
