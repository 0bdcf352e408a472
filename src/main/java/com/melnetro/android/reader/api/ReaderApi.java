/*
 * Three openReader entry points each build a BookContentInfo from what the caller holds: server
 * book info, a shelf bookmark, or both. Each decides the starting chapter from the bookmark's
 * progress, falling back to the saved read progress, and then calls start. start must store the
 * parameters under the shared key before it launches the activity.
 */
package com.melnetro.android.reader.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.features.bookshelf.model.BookMarkInfo;
import com.melnetro.android.reader.activity.ReaderActivity;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.db.ReaderDbManager;
import com.melnetro.android.utils.cache.DataHolder;

/**
 * 打开阅读器：把书籍与章节写进 BookContentInfo，经 DataHolder 的 "reader_params" 交给 ReaderActivity。
 */
public class ReaderApi {

    private static final String KEY_READER_PARAMS = "reader_params";

    /**
     * 在线书默认的格式
     */
    private static final String FORMAT_ONLINE = "1";

    /**
     * 从书籍详情打开，书架上没有这本书：从上次保存的阅读进度读起，没有进度时从头读。
     */
    public static void openReader(Context context, PayBookInfo bookInfo) {
        BookContentInfo info = fromBookInfo(bookInfo);
        ReaderDbManager.getInstance().loadReadProgress(info);
        start(context, info);
    }

    /**
     * 从书籍详情打开书架上的书：读到书签的章节。
     */
    public static void openReader(Context context, BookMarkInfo markInfo, PayBookInfo bookInfo) {
        BookContentInfo info = fromBookInfo(bookInfo);
        // The bookmark's format overrides the one fromBookInfo chose; an empty bookmark format
        // keeps fromBookInfo's choice.
        if (!TextUtils.isEmpty(markInfo.getFormat())) {
            info.setFormat(markInfo.getFormat());
        }
        // applyMark returns false only when the bookmark has no progress, and only then is the
        // saved read progress loaded.
        if (!applyMark(info, markInfo)) {
            ReaderDbManager.getInstance().loadReadProgress(info);
        }
        start(context, info);
    }

    /**
     * 从目录或书架打开：读到选中的章节，catalogIndex 是它在目录中的位置；书签没有章节时从保存的阅读进度读起。
     */
    public static void openReader(Context context, BookMarkInfo markInfo, int catalogIndex) {
        BookContentInfo info = new BookContentInfo();
        info.setBookId(markInfo.getBookId());
        info.setBookName(markInfo.getBookName());
        info.setBookSource(markInfo.getBookSource());
        info.setBookTopClass(markInfo.getBookTopClass());
        info.setImageUrl(markInfo.getCoverUrl());
        // A bookmark without a format is treated as an online book.
        info.setFormat(TextUtils.isEmpty(markInfo.getFormat()) ? FORMAT_ONLINE : markInfo.getFormat());
        if (!applyMark(info, markInfo)) {
            // This path has no user id from book info, so the signed-in user's id is set before
            // the progress is loaded. When applyMark succeeds, the user id stays unset.
            info.setUserId(AccountActions.getUserId());
            ReaderDbManager.getInstance().loadReadProgress(info);
        }
        // This is set last, so the caller's catalog position is passed on whichever way the
        // chapter was resolved.
        info.setCatalogIndex(catalogIndex);
        start(context, info);
    }

    private static BookContentInfo fromBookInfo(PayBookInfo bookInfo) {
        BookContentInfo info = new BookContentInfo();
        info.setUserId(bookInfo.getUserId());
        info.setBookId(bookInfo.getBookId());
        info.setBookName(bookInfo.getBookName());
        info.setBookSource(bookInfo.getBookSource());
        info.setBookTopClass(bookInfo.getBookTopClass());
        info.setImageUrl(bookInfo.getCoverUrl());
        info.setAuthor(bookInfo.getAuthorName());
        info.setFormats(bookInfo.getPubFormats());
        // With the book's formats given, the reader picks the format from them (an EPUB is "2").
        if (TextUtils.isEmpty(bookInfo.getPubFormats())) {
            info.setFormat(FORMAT_ONLINE);
        }
        return info;
    }

    private static boolean applyMark(BookContentInfo info, BookMarkInfo markInfo) {
        if (!markInfo.hasReadProgress()) {
            return false;
        }
        info.setCurChapterCid(markInfo.getChapterId());
        info.setCurChapterName(markInfo.getChapterName());
        // Only a non-negative index is copied. For example, -1 leaves the chapter order at its
        // default, while the chapter id and name are still set.
        if (markInfo.getChapterIndex() >= 0) {
            info.setCurChapterOid(markInfo.getChapterIndex());
        }
        return true;
    }

    private static void start(Context context, BookContentInfo info) {
        DataHolder.put(KEY_READER_PARAMS, info);
        Intent intent = new Intent(context, ReaderActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
