/*
 * Keeps each user's book records and reading positions in a local SQLite database behind a lazily
 * created singleton. Both tables are keyed by the pair (user id, book id), and a null user id is
 * stored as an empty string. So each user has at most one book-info row and one progress row per
 * book, and every save replaces the earlier row. Book info is kept as a JSON string that
 * BookInfoParser writes and reads back, while the save time sits in its own column and is copied
 * onto the object on read. Every public method is synchronized on the instance, and database
 * errors are logged and become a skipped write, null or false instead of being thrown.
 */
package com.melnetro.android.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.reader.business.BookInfoParser;
import com.melnetro.android.reader.business.parser.BookChapterInfo;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.utils.LogUtils;

/**
 * 阅读器数据库：按用户与书籍保存书籍信息（PayBookInfo）与阅读位置。保存时记下保存时间（addTime），
 * 阅读器据此判断书籍信息是否过期。
 */
public class ReaderDbManager {

    private static final String TAG = "ReaderDbManager";

    private static final String DB_NAME = "reader.db";

    private static final int DB_VERSION = 1;

    private static final String TABLE_BOOK_INFO = "book_info";

    private static final String COLUMN_USER_ID = "user_id";

    private static final String COLUMN_BOOK_ID = "book_id";

    private static final String COLUMN_INFO = "info";

    /**
     * add_time is used by both tables. On book_info it holds the value also set on the
     * PayBookInfo; on read_progress it holds the moment the position was saved. Both are
     * milliseconds from System.currentTimeMillis.
     */
    private static final String COLUMN_ADD_TIME = "add_time";

    private static final String TABLE_READ_PROGRESS = "read_progress";

    private static final String COLUMN_CHAPTER_ID = "chapter_id";

    private static final String COLUMN_CHAPTER_INDEX = "chapter_index";

    private static final String COLUMN_CHAPTER_NAME = "chapter_name";

    private static final String COLUMN_CATALOG_INDEX = "catalog_index";

    private static final String COLUMN_OFFSET_TYPE = "offset_type";

    private static final String COLUMN_OFFSET = "offset";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ReaderDbManager sInstance;

    private final SQLiteOpenHelper mOpenHelper;

    private ReaderDbManager(Context context) {
        // The tables are created only when the database file does not exist yet; DB_VERSION is
        // passed so that a higher number later reaches onUpgrade.
        mOpenHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The composite primary key is what lets replace() overwrite a user's earlier row
                // for the same book instead of adding a second one.
                db.execSQL("CREATE TABLE " + TABLE_BOOK_INFO + " (" + COLUMN_USER_ID + " TEXT NOT NULL, "
                        + COLUMN_BOOK_ID + " TEXT NOT NULL, " + COLUMN_INFO + " TEXT, " + COLUMN_ADD_TIME
                        + " INTEGER, PRIMARY KEY (" + COLUMN_USER_ID + ", " + COLUMN_BOOK_ID + "))");
                db.execSQL("CREATE TABLE " + TABLE_READ_PROGRESS + " (" + COLUMN_USER_ID + " TEXT NOT NULL, "
                        + COLUMN_BOOK_ID + " TEXT NOT NULL, " + COLUMN_CHAPTER_ID + " TEXT, " + COLUMN_CHAPTER_INDEX
                        + " INTEGER, " + COLUMN_CHAPTER_NAME + " TEXT, " + COLUMN_CATALOG_INDEX + " INTEGER, "
                        + COLUMN_OFFSET_TYPE + " INTEGER, " + COLUMN_OFFSET + " INTEGER, " + COLUMN_ADD_TIME
                        + " INTEGER, PRIMARY KEY (" + COLUMN_USER_ID + ", " + COLUMN_BOOK_ID + "))");
            }

            // Left empty: raising DB_VERSION reaches this method but leaves the existing tables
            // unchanged.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized on the class so two threads cannot each build a helper; the application context
     * is used so the helper does not hold on to an activity.
     */
    public static synchronized ReaderDbManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReaderDbManager(BaseApplication.getAppContext());
        }
        return sInstance;
    }

    /**
     * 保存（或替换）书籍信息，保存时间记为当前时间。
     */
    public synchronized void saveBookInfo(PayBookInfo bookInfo) {
        if (bookInfo == null || TextUtils.isEmpty(bookInfo.getBookId())) {
            return;
        }
        // The time is written onto the caller's object as well as into the row, so after the call
        // bookInfo.getAddTime() equals the stored value.
        bookInfo.setAddTime(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, userKey(bookInfo.getUserId()));
        values.put(COLUMN_BOOK_ID, bookInfo.getBookId());
        values.put(COLUMN_INFO, BookInfoParser.toJson(bookInfo));
        values.put(COLUMN_ADD_TIME, bookInfo.getAddTime());
        try {
            // replace() removes any row with the same (user, book) key and inserts this one, so
            // saving the same book twice leaves one row with the later time.
            mOpenHelper.getWritableDatabase().replace(TABLE_BOOK_INFO, null, values);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * @return 保存的书籍信息，没有时为 null
     */
    public synchronized PayBookInfo getBookInfo(String uid, String bookId) {
        // An empty book id cannot match a row, because saveBookInfo never writes one.
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = mOpenHelper.getReadableDatabase().query(TABLE_BOOK_INFO,
                    new String[]{COLUMN_INFO, COLUMN_ADD_TIME}, COLUMN_USER_ID + " = ? AND " + COLUMN_BOOK_ID + " = ?",
                    new String[]{userKey(uid), bookId}, null, null, null);
            if (cursor.moveToFirst()) {
                // Cursor indexes follow the projection above: 0 is the JSON and 1 the save time.
                // The raw uid, possibly null, goes to the parser, while the query used the
                // empty-string key.
                PayBookInfo info = BookInfoParser.parseBookInfo(uid, cursor.getString(0), false);
                if (info != null) {
                    // The time is taken from the column, so the returned object carries the time
                    // of the last saveBookInfo.
                    info.setAddTime(cursor.getLong(1));
                }
                return info;
            }
        } catch (RuntimeException e) {
            LogUtils.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 更新出版物的解密密钥；传空串即清除。
     */
    public synchronized void updateDecryptKey(String uid, String bookId, String key) {
        // Loads and parses the stored row through getBookInfo; the monitor is reentrant, so this
        // nested synchronized call does not block. With no stored row, nothing is written.
        PayBookInfo info = getBookInfo(uid, bookId);
        if (info == null) {
            return;
        }
        info.setPubDecryptKey(key);
        ContentValues values = new ContentValues();
        // Only the info column is rewritten and add_time keeps its earlier value, so changing the
        // key does not make the record look newly saved.
        values.put(COLUMN_INFO, BookInfoParser.toJson(info));
        try {
            mOpenHelper.getWritableDatabase().update(TABLE_BOOK_INFO, values,
                    COLUMN_USER_ID + " = ? AND " + COLUMN_BOOK_ID + " = ?", new String[]{userKey(uid), bookId});
        } catch (RuntimeException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * 记下阅读位置：当前章节（id、序号、名称）、目录位置与章内偏移。
     */
    public synchronized void saveReadProgress(BookContentInfo bookContentInfo) {
        // The position is taken from the current chapter only; without a chapter or without a book
        // id nothing is saved.
        BookChapterInfo chapter = bookContentInfo.getCurChapter();
        if (TextUtils.isEmpty(bookContentInfo.getBookId()) || chapter == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, userKey(bookContentInfo.getUserId()));
        values.put(COLUMN_BOOK_ID, bookContentInfo.getBookId());
        values.put(COLUMN_CHAPTER_ID, chapter.getChapterCid());
        // The chapter's oid is stored as chapter_index, and loadReadProgress writes it back with
        // setOid.
        values.put(COLUMN_CHAPTER_INDEX, chapter.getOid());
        values.put(COLUMN_CHAPTER_NAME, chapter.getChapterName());
        values.put(COLUMN_CATALOG_INDEX, bookContentInfo.getCatalogIndex());
        values.put(COLUMN_OFFSET_TYPE, chapter.getBookmarkOffsetType());
        values.put(COLUMN_OFFSET, chapter.getBookmarkByteOffset());
        values.put(COLUMN_ADD_TIME, System.currentTimeMillis());
        try {
            // The same replace rule as for book info applies: one progress row per user and book,
            // and the latest save wins.
            mOpenHelper.getWritableDatabase().replace(TABLE_READ_PROGRESS, null, values);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * 读出 saveReadProgress 记下的阅读位置，填进 bookContentInfo 的当前章节与目录位置。
     *
     * @return 有保存的进度时为 true
     */
    public synchronized boolean loadReadProgress(BookContentInfo bookContentInfo) {
        if (TextUtils.isEmpty(bookContentInfo.getBookId())) {
            return false;
        }
        Cursor cursor = null;
        try {
            // The projection order fixes the cursor indexes 0 to 5 that are read below, so adding
            // or reordering a column means changing both places.
            cursor = mOpenHelper.getReadableDatabase().query(TABLE_READ_PROGRESS,
                    new String[]{COLUMN_CHAPTER_ID, COLUMN_CHAPTER_INDEX, COLUMN_CHAPTER_NAME, COLUMN_CATALOG_INDEX,
                            COLUMN_OFFSET_TYPE, COLUMN_OFFSET},
                    COLUMN_USER_ID + " = ? AND " + COLUMN_BOOK_ID + " = ?",
                    new String[]{userKey(bookContentInfo.getUserId()), bookContentInfo.getBookId()}, null, null, null);
            if (cursor.moveToFirst()) {
                // Values go into the existing current chapter object rather than a new one, so the
                // caller's BookContentInfo must already hold a chapter.
                BookChapterInfo chapter = bookContentInfo.getCurChapter();
                chapter.setChapterCid(cursor.getString(0));
                chapter.setOid(cursor.getInt(1));
                chapter.setChapterName(cursor.getString(2));
                bookContentInfo.setCatalogIndex(cursor.getInt(3));
                chapter.setBookmarkOffsetType(cursor.getInt(4));
                chapter.setBookmarkByteOffset(cursor.getInt(5));
                return true;
            }
        } catch (RuntimeException e) {
            LogUtils.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when no row matched or the query failed; in that case the current chapter and
        // catalog index were not set from the database.
        return false;
    }

    /**
     * 未登录时用户 id 为空，记为空串。
     */
    private static String userKey(String uid) {
        // A null uid and an empty uid map to the same key, so they share rows.
        return uid == null ? "" : uid;
    }
}
