/*
 * Keeps the bookshelf in one SharedPreferences file. Each bookmark is a JSON string under a key
 * made of the user id and book id, and each book's last read time is a long under a key made of
 * its source and id. addBookMark stores a mark, records the read time, posts a refresh event to
 * the shelf and prefetches the cover. getBookMarks reads back the current user's marks sorted by
 * that time.
 */
package com.melnetro.android.features.bookshelf.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.features.bookshelf.model.BookMarkInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 书架数据：记下书籍最近阅读的时间，并通知书架刷新书签列表；预取书籍封面，书架显示时可直接用缓存。
 */
public class BookshelfDataManager {

    private static final String PREFS_NAME = "bookshelf_data";

    /**
     * Read time keys hold no user id, so all users on the device share one time per book.
     */
    private static final String KEY_READ_TIME = "read_time_";

    /**
     * Followed by the user id, "_" and the book id; see bookmarkKey.
     */
    private static final String KEY_BOOKMARK = "bookmark_";

    /**
     * addBookMark 的结果：已加入书架
     */
    public static final int ADD_RESULT_OK = 1;

    /**
     * addBookMark 的结果：没能存下
     */
    public static final int ADD_RESULT_FAILED = 4;

    /**
     * 书架界面在时才通知它刷新书签列表
     */
    private volatile boolean active = true;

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
            // Stamped with the wall clock, so the order in getBookMarks follows the last call that
            // updated the read time.
            getPreferences().edit().putLong(KEY_READ_TIME + bookSource + "_" + bookId, System.currentTimeMillis())
                    .apply();
        }
        // Both the flag and active must hold; while the shelf is inactive no event is posted, but
        // the read time above is still saved.
        if (notifyShelf && active) {
            BookShelfEvent event = new BookShelfEvent();
            event.event = BookShelfEvent.EVENT_SYNC_BOOKMARK;
            event.refreshBookMarkList = true;
            // Tells the shelf that one mark changed and that it should reload its list.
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

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return 当前用户书架上的这本书，不在书架上时为 null
     */
    public BookMarkInfo getBookMark(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        // A missing key means the book is not on the current user's shelf.
        String json = getPreferences().getString(bookmarkKey(bookId), null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            BookMarkInfo mark = new BookMarkInfo();
            mark.setBookId(bookId);
            // Fields absent from the stored JSON come back as null, as 0, or as -1 for
            // chapterIndex.
            mark.setBookName(object.optString("bookName", null));
            mark.setBookSource(object.optInt("bookSource"));
            mark.setBookTopClass(object.optInt("bookTopClass"));
            mark.setFormat(object.optString("format", null));
            mark.setCoverUrl(object.optString("coverUrl", null));
            mark.setChapterId(object.optString("chapterId", null));
            mark.setChapterIndex(object.optInt("chapterIndex", -1));
            mark.setChapterName(object.optString("chapterName", null));
            mark.setMarkType(object.optInt("markType"));
            return mark;
        } catch (JSONException e) {
            // A corrupt entry reads as a book that is not on the shelf.
            return null;
        }
    }

    /**
     * @return 当前用户书架上的书，最近读过的在前
     */
    public List<BookMarkInfo> getBookMarks() {
        final SharedPreferences prefs = getPreferences();
        String prefix = bookmarkKey("");
        List<BookMarkInfo> marks = new ArrayList<BookMarkInfo>();
        // Scans every stored key, since SharedPreferences cannot query by prefix; the book id is
        // whatever follows the prefix.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                // Each match is parsed again through getBookMark, and unreadable entries are
                // skipped.
                BookMarkInfo mark = getBookMark(entry.getKey().substring(prefix.length()));
                if (mark != null) {
                    marks.add(mark);
                }
            }
        }
        Collections.sort(marks, new Comparator<BookMarkInfo>() {
            @Override
            public int compare(BookMarkInfo a, BookMarkInfo b) {
                long timeA = prefs.getLong(KEY_READ_TIME + a.getBookSource() + "_" + a.getBookId(), 0);
                long timeB = prefs.getLong(KEY_READ_TIME + b.getBookSource() + "_" + b.getBookId(), 0);
                // Sorts by read time, newest first; a book that was never stamped counts as 0 and
                // sorts last, so times 9 and 5 put the 9 first.
                return timeA < timeB ? 1 : (timeA == timeB ? 0 : -1);
            }
        });
        return marks;
    }

    /**
     * 把书加进当前用户的书架（已在书架上时覆盖），并通知书架刷新。
     *
     * @return ADD_RESULT_OK 或 ADD_RESULT_FAILED
     */
    public int addBookMark(BookMarkInfo mark) {
        if (mark == null || TextUtils.isEmpty(mark.getBookId())) {
            return ADD_RESULT_FAILED;
        }
        // org.json drops a key whose value is null, so null fields are absent from the stored
        // string and getBookMark reads them back as null.
        JSONObject object = new JSONObject();
        try {
            object.put("bookName", mark.getBookName());
            object.put("bookSource", mark.getBookSource());
            object.put("bookTopClass", mark.getBookTopClass());
            object.put("format", mark.getFormat());
            object.put("coverUrl", mark.getCoverUrl());
            object.put("chapterId", mark.getChapterId());
            object.put("chapterIndex", mark.getChapterIndex());
            object.put("chapterName", mark.getChapterName());
            object.put("markType", mark.getMarkType());
        } catch (JSONException e) {
            return ADD_RESULT_FAILED;
        }
        // commit writes synchronously and reports success, so a failed write returns
        // ADD_RESULT_FAILED before the shelf is told anything.
        if (!getPreferences().edit().putString(bookmarkKey(mark.getBookId()), object.toString()).commit()) {
            return ADD_RESULT_FAILED;
        }
        // Marks the book as just read and notifies the shelf, so a newly added book sorts first.
        updateBook(mark.getBookId(), mark.getBookSource(), true, true);
        updateBookCover(mark.getCoverUrl());
        return ADD_RESULT_OK;
    }

    /**
     * addBookMark 没能存下时告诉用户。
     */
    public void handleAddFailure(Activity activity) {
        ToastUtils.showToast(activity.getString(R.string.added_bookmark_fail));
    }

    private static String bookmarkKey(String bookId) {
        String userId = AccountActions.getUserId();
        // A null user id is written as empty, which gives the prefix "bookmark__".
        return KEY_BOOKMARK + (userId == null ? "" : userId) + "_" + bookId;
    }

    private static SharedPreferences getPreferences() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
