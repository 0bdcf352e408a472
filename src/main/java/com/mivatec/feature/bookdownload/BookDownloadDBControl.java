/*
 * Stores one row per user and book in the book_download SQLite table and rebuilds
 * BookDownloadStateInfo objects from those rows. saveDownloadInfo updates the row that matches
 * user_id and book_id and inserts a new row only when none matched. resetInterruptedDownloads
 * moves rows from local_state 101 to 102 and from 104 to 105. Reads go through queryDownloads,
 * which maps each row and then fills in byte counts and the download state from DownloadAPI using
 * the stored download_query_key, so those values are live rather than stored. Callers share one
 * instance from getInstance.
 */
package com.mivatec.feature.bookdownload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.core.downloads.api.DownloadAPI;
import com.melnetro.android.core.downloads.api.DownloadState;
import com.melnetro.android.database.BaseDbTable;
import com.melnetro.android.database.SqlUtils;
import com.melnetro.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BookDownloadDBControl extends BaseDbTable<BookDownloadStateInfo> {

    private static BookDownloadDBControl instance = null;

    protected BookDownloadDBControl(String tableName) {
        super(tableName);
    }

    /**
     * Overwrites the info's byte counts and download state with what DownloadAPI reports for the
     * stored query key, parsed as a Uri; setting the state also recomputes the info's uiState. If
     * the info is null, its book id is empty or the query returns null, the info is left unchanged
     * and the method returns false.
     */
    private boolean refreshDownloadState(BookDownloadStateInfo info) {
        boolean refreshed = false;

        if (isValidInfo(info)) {
            Uri downloadUri = Uri.parse(info.getDownloadQueryKey());
            if (downloadUri != null) {
                DownloadState downloadState = DownloadAPI.getInstance().query(downloadUri);
                if (downloadState != null) {
                    info.setCurrentBytes(downloadState.getCurrentBytes());
                    info.setTotalBytes(downloadState.getTotalBytes());
                    info.setDownloadState(downloadState.getState());
                    refreshed = true;
                }
            }
        }

        return refreshed;
    }

    /**
     * Reads each column by name, so these names must match getColumnInfoStrs. _id and the preset
     * columns are not read, and bytes and download state keep their defaults until
     * refreshDownloadState runs. Returns null only for a null cursor.
     */
    protected BookDownloadStateInfo readFromCursor(Cursor cursor) {
        BookDownloadStateInfo info = null;
        if (cursor != null) {
            info = new BookDownloadStateInfo();

            info.setBagType(cursor.getInt(cursor.getColumnIndex("bag_type")));
            info.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
            info.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
            info.setDownloadQueryKey(cursor.getString(cursor.getColumnIndex("download_query_key")));
            info.setImageUrl(cursor.getString(cursor.getColumnIndex("book_image_url")));
            info.setLocalState(cursor.getInt(cursor.getColumnIndex("local_state")));
            info.setDownloadUrl(cursor.getString(cursor.getColumnIndex("download_url")));
            info.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
            info.setFileSign(cursor.getString(cursor.getColumnIndex("file_sign")));
            info.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        }

        return info;
    }

    /**
     * Writes the same ten columns that readFromCursor reads, so a column added to one must be
     * added to the other. _id is left to AUTOINCREMENT.
     */
    protected void writeToValues(BookDownloadStateInfo data, ContentValues values) {
        values.put("bag_type", data.getBagType());
        values.put("book_id", data.getBookId());
        values.put("book_name", data.getBookName());
        values.put("download_query_key", data.getDownloadQueryKey());
        values.put("book_image_url", data.getImageUrl());
        values.put("local_state", data.getLocalState());
        values.put("download_url", data.getDownloadUrl());
        values.put("file_path", data.getFilePath());
        values.put("file_sign", data.getFileSign());
        values.put("user_id", data.getUserId());
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Apart from _id and preset_1 to preset_3, every name here is both read by readFromCursor and
     * written by writeToValues.
     */
    @Override
    protected String[] getColumnInfoStrs() {
        return new String[]{
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT",
                "bag_type INTEGER",
                "book_id TEXT",
                "book_name TEXT",
                "download_query_key TEXT",
                "book_image_url TEXT",
                "local_state INTEGER",
                "download_url TEXT",
                "file_path TEXT",
                "file_sign TEXT",
                "user_id TEXT",
                "preset_1 TEXT",
                "preset_2 TEXT",
                "preset_3 TEXT"
        };
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls still create
     * only one.
     */
    public static synchronized BookDownloadDBControl getInstance() {
        if (instance == null) {
            instance = new BookDownloadDBControl("book_download");
        }
        return instance;
    }

    private boolean isValidInfo(BookDownloadStateInfo info) {
        return info != null &&!TextUtils.isEmpty(info.getBookId());
    }

    /**
     * Upserts on user id and book id, with the update and the fallback insert in one transaction.
     * Returns true when a row was updated or inserted. Returns false without touching the database
     * for a null info or an empty book id.
     */
    public boolean saveDownloadInfo(BookDownloadStateInfo info) {
        int updateNum = 0;
        long insertNum = 0;

        if (isValidInfo(info)) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                beginTransaction(db);

                ContentValues values = new ContentValues();
                writeToValues(info, values);

                // update
                updateNum = db.update("book_download",
                        values,
                        SqlUtils.buildWhereClause("user_id", "book_id"),
                        new String[]{info.getUserId(), info.getBookId()});
                // No row matched, so a new one is inserted. SQLiteDatabase.insert returns -1 on
                // failure, so only a non-negative id counts.
                if(updateNum==0){
                    long insertId = db.insert("book_download",
                            null,
                            values);
                    if(insertId>-1){
                        insertNum+=1;
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e("BookDownloadDBControl", "saveDownloadInfo() error: " + e);
            } finally {
                endTransaction(db);
            }

            if (AppConfig.DEBUG) {
                LogUtils.i("BookDownloadDBControl", "saveDownloadInfo() updateNum=" + updateNum + ",insertNum=" + insertNum);
            }
        }

        return updateNum + insertNum > 0;
    }
    /**
     * Updates all rows at 101 and all rows at 104 in one transaction and returns true if any row
     * changed. Afterwards BookDownloadStateInfo.isRunning no longer counts those rows, and
     * isDownloadable accepts them.
     */
    public boolean resetInterruptedDownloads() {
        // reset all running tasks to pause state
        int num = 0;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            beginTransaction(db);

            ContentValues values = new ContentValues();
            // 101 -> 102
            values.put("local_state", 102);
            num += db.update("book_download",
                    values,
                    SqlUtils.buildWhereClause("local_state"),
                    new String[]{String.valueOf(101)});

            // 104 -> 105
            values.clear();
            // The values object is reused after being cleared. Each update returns its own row
            // count, and both counts are added into num.
            values.put("local_state", 105);
            num += db.update("book_download",
                    values,
                    SqlUtils.buildWhereClause("local_state"),
                    new String[]{String.valueOf(104)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e("BookDownloadDBControl", "saveDownloadInfo() error: " + e);
        } finally {
            endTransaction(db);
        }
        if (AppConfig.DEBUG) {
            LogUtils.i("BookDownloadDBControl", "saveDownloadInfo() updateNum=" + num);
        }

        return num > 0;
    }

    // 删除多个
    public boolean queryByBookIds(String userId, List<String> bookIds) {
        // Deletes the user's rows whose book_id is in bookIds. Returns false without deleting when
        // userId is empty or the list is null or empty.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        if (bookIds != null && !bookIds.isEmpty()) {
            // Only userId is bound as an argument; SqlUtils.buildInClause puts the book ids into
            // the SQL text. The return value is whatever the inherited delete reports.
            return delete("user_id = ?"
                    + " and " + "book_id" + " in ("
                    + SqlUtils.buildInClause(bookIds)+ ")", new String[]{userId}) ;
        } else {
            return false;
        }
    }

    /**
     * Returns the first matching row with its live state, or null when nothing matches or the
     * query failed.
     */
    public BookDownloadStateInfo findByUserAndBook(String userId, String bookId){
        List<BookDownloadStateInfo> infos = queryDownloads(SqlUtils.buildWhereClause("user_id", "book_id"),
                new String[]{userId,bookId},
                null,
                "1");
        return (infos != null && !infos.isEmpty()) ? infos.get(0) : null;
    }

    /**
     * Orders by highest _id first, which under AUTOINCREMENT means the most recently inserted row
     * comes first.
     */
    public List<BookDownloadStateInfo> queryByUser(String userId) {
        return queryDownloads(SqlUtils.buildWhereClause("user_id"), new String[]{userId}, "_id DESC ", null);
    }

    /**
     * Shared read path for the finders. Returns an empty list when nothing matches, null if
     * getting the database or running the query throws, and the rows read so far if a later step
     * throws. The cursor is closed in every case.
     */
    private List<BookDownloadStateInfo> queryDownloads(String selection, String[] selectionArgs, String orderBy, String limit) {
        Cursor cursor = null;
        List<BookDownloadStateInfo> datas = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            cursor = db.query("book_download", null, selection, selectionArgs, null, null, orderBy, limit);
            datas = new ArrayList<>();
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped
            // and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BookDownloadStateInfo info = readFromCursor(cursor);
                refreshDownloadState(info);    // 根据 queryKey 从底层下载框架获取最新的下载状态
                datas.add(info);
                cursor.moveToNext();
            }

            if (AppConfig.DEBUG) {
                LogUtils.i("BookDownloadDBControl", "getDownloadInfos() size= " + datas.size());
            }
        } catch (Exception e) {
            LogUtils.e("BookDownloadDBControl", "getDownloadInfos() error: " + e);
        } finally {
            closeCursor(cursor);
        }

        return datas;
    }
}
