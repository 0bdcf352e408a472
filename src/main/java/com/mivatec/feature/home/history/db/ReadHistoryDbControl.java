/*
 * Keeps the reading history in a SQLite table named read_history, with one row per saved book,
 * through a single instance that is created on first use. Each write stamps the row with
 * change_state. saveOrUpdate marks a row 1, deleteReadHistory hides it with 2 instead of removing
 * it, and replaceAllHistory wipes the table and reloads it at 0. getChangedHistory reads back
 * every row not at 0, while the list and lookup queries skip rows at 2. Each writer runs in its
 * own transaction and signals failure by logging and returning false, and every reader goes
 * through queryHistory, which maps rows with buildFromCursor.
 */
package com.mivatec.feature.home.history.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivatec.feature.player.controller.RecentReadController;
import com.melnetro.android.AppConfig;
import com.melnetro.android.database.BaseDbTable;
import com.melnetro.android.database.SqlUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class ReadHistoryDbControl extends BaseDbTable<ReadHistoryInfo> {
    /**
     * Gates the info logs and the log of rejected infos; error logs in the catch blocks are
     * written whatever its value.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Set on the first getInstance call and guarded by that method's class lock.
     */
    private static ReadHistoryDbControl sInstance = null;

    /**
     * 阅读历史
     */
    private static final String TABLE_READ_HISTORY = "read_history";

    protected ReadHistoryDbControl(String tableName) {
        super(tableName);
    }

    /**
     * Copies the row the cursor is on into a new info, including change_state, which fillValues
     * never writes. It returns null only for a null cursor, and the cursor must already be
     * positioned on a row.
     */
    protected ReadHistoryInfo buildFromCursor(Cursor c) {
        if (c == null) {
            return null;
        }
        ReadHistoryInfo info = new ReadHistoryInfo();
        info.setBookId(c.getInt(c.getColumnIndex("book_id")));
        info.setBookName(c.getString(c.getColumnIndex("book_name")));
        info.setAuthorName(c.getString(c.getColumnIndex("author_name")));
        info.setImageUrl(c.getString(c.getColumnIndex("image_url")));

        info.setReadCid(c.getInt(c.getColumnIndex("read_cid")));
        info.setReadPercent(c.getInt(c.getColumnIndex("read_percent")));
        info.setPlaySecond(c.getInt(c.getColumnIndex("play_second")));

        info.setReadType(c.getInt(c.getColumnIndex("read_type")));
        info.setDoneState(c.getInt(c.getColumnIndex("done_state")));
        info.setUpdateTime(c.getInt(c.getColumnIndex("update_time")));
        info.setChangeState(c.getInt(c.getColumnIndex("change_state")));
        return info;
    }

    /**
     * Puts every mapped column except _id and change_state, so callers add change_state
     * themselves: replaceAllHistory puts 0, and saveOrUpdate puts 1 through setUpdateAndState,
     * which also replaces the update_time put here.
     */
    protected void fillValues(ReadHistoryInfo info, ContentValues values) {
        values.put("book_id", info.getBookId());
        values.put("book_name", info.getBookName());
        values.put("author_name", info.getAuthorName());
        values.put("image_url", info.getImageUrl());
        values.put("read_cid", info.getReadCid());
        values.put("read_percent", info.getReadPercent());
        values.put("play_second", info.getPlaySecond());
        values.put("read_type", info.getReadType());
        values.put("done_state", info.getDoneState());
        values.put("update_time", info.getUpdateTime());
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    protected String[] getColumnInfoStrs() {
        // SQLite generates _id, and this class neither reads nor writes preset_1 or preset_2.
        return new String[] { "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT",
                "book_id INTEGER", "book_name TEXT", "author_name TEXT",
                "image_url TEXT",
                "read_cid TEXT", "read_percent INTEGER", "play_second INTEGER",
                "read_type INTEGER", "done_state INTEGER",
                "update_time LONG", "change_state INTEGER",
                "preset_1 TEXT", "preset_2 TEXT"
        };
    }

    /**
     * Lazily builds the one instance bound to read_history; synchronized so that two concurrent
     * first calls cannot create two instances.
     */
    public static synchronized ReadHistoryDbControl getInstance() {
        if (sInstance == null) {
            sInstance = new ReadHistoryDbControl(TABLE_READ_HISTORY);
        }
        return sInstance;
    }

    private long getCurrentTimeSeconds() {
        return Utility.getSystemTimeSeconds();
    }

    /**
     * Returns true only when info is non-null and its book id is above the minimum
     * (info.hasValidBookId()). Callers go ahead only on true. When it returns false in debug
     * builds, the rejected info is logged.
     */
    private boolean isValidInfo(ReadHistoryInfo info) {
        boolean isValid = (info != null && info.hasValidBookId());
        if (DEBUG && !isValid) {
            LogUtils.e("ReadHistoryDBControl", (info == null) ? "null" : info.toString());
        }
        return isValid;
    }

    /**
     * Putting a key that ContentValues already holds replaces it, so this must run after
     * fillValues for the current time to win. saveOrUpdate passes 1 and deleteReadHistory passes
     * 2.
     */
    private void setUpdateAndState(ContentValues values, int changeState) {
        values.put("update_time", getCurrentTimeSeconds());
        values.put("change_state", changeState);
    }

    /**
     * Returns rows at change_state 1 or 2, meaning saved or soft-deleted since the last
     * replaceAllHistory, in an order SQLite chooses. Returns null when the query throws.
     */
    public List<ReadHistoryInfo> getChangedHistory() {
        return queryHistory("change_state != ? ",
                new String[] { String.valueOf(0) }, null);
    }

    /**
     * Wipes the table and re-inserts the list as unchanged (state 0) in one transaction. Entries
     * rejected by isValidInfo are skipped. Returns false for a null list and when an exception
     * rolls back the delete.
     */
    public boolean replaceAllHistory(List<ReadHistoryInfo> infoList) {
        boolean success = false;
        if (infoList != null) {
            long insertNum = 0;
            boolean committed = false;
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                beginTransaction(db);
                // Every AUTOINCREMENT _id is positive, so this clause matches all rows.
                String where = "_id >= 0";
                db.delete(TABLE_READ_HISTORY, where, null);
                ContentValues values = new ContentValues();
                for (ReadHistoryInfo info : infoList) {
                    if (isValidInfo(info)) {
                        // One ContentValues is reused for every entry, and clearing it stops the
                        // previous entry's fields from carrying over.
                        values.clear();
                        fillValues(info, values);
                        values.put("change_state", 0);
                        // insert returns -1 on failure instead of throwing, so a failed row only
                        // lowers insertNum and does not stop the commit. Example: three entries,
                        // one with book id 1, give insertNum 2 and still return true.
                        long rowId = db.insert(TABLE_READ_HISTORY, null, values);
                        if (rowId >= 0) {
                            insertNum++;
                        }
                    }
                }
                db.setTransactionSuccessful();
                committed = true;
            } catch (Exception e) {
                LogUtils.e("ReadHistoryDBControl", "saveReadHistory() error: " + e);
            } finally {
                endTransaction(db);
            }
            if (DEBUG) {
                LogUtils.i("ReadHistoryDBControl", "saveReadHistory() ,insertNum=" + insertNum);
            }
            // committed is set before commit. A commit that fails in endTransaction can still
            // report success.
            success = committed;
        }
        return success;
    }

    public boolean saveOrUpdate(ReadHistoryInfo info) {
        boolean success = false;
        // Info that fails this check is neither recorded as the recent book nor written, and the
        // method returns false. Info that passes sets the recent book id before any write, even if
        // the write below then fails.
        if (isValidInfo(info)) {
            // 保存最近一次使用的id
            RecentReadController.setRecentReadBookId(info.getBookId());

            // 必须要在前面先查询 是否标记为done，因为update之后就把done改为未Done，而不是保持原来状态
            ReadHistoryInfo oldInfo = getLatestByBookId(String.valueOf(info.getBookId()));
            // getLatestByBookId ignores rows at change_state 2, so a soft-deleted record does not
            // pass its done state on.
            if (oldInfo != null && oldInfo.isDone()) {
                info.setDoneState(1);
            }

            long insertNum = 0;
            int updateNum = 0;
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                beginTransaction(db);
                ContentValues values = new ContentValues();
                fillValues(info, values);
                setUpdateAndState(values, 1);
                // 先修改
                updateNum = db.update(TABLE_READ_HISTORY, values,
                        SqlUtils.buildWhereClause("book_id"),
                        new String[] { String.valueOf(info.getBookId()) });
                // Inserts only when no row matched the book id; insert returns the new row id, or
                // -1 on failure, and that value is added to insertNum.
                if (updateNum == 0) {
                    insertNum += db.insert(TABLE_READ_HISTORY, null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e("ReadHistoryDBControl", "saveReadHistory() error: " + e);
            } finally {
                endTransaction(db);
            }
            if (DEBUG) {
                LogUtils.i("ReadHistoryDBControl", "saveReadHistory() updateNum=" + updateNum
                        + ",insertNum=" + insertNum);
                LogUtils.i("ReadHistoryDBControl", "saveReadHistory() " + info.toString());
            }
            // Example: one updated row gives 0 + 1 = 1, so true; a fresh insert with row id 7
            // gives 7, so true; a failed insert gives -1, so false.
            success = (insertNum + updateNum > 0);
        }
        return success;
    }

    /**
     * Sets done_state to 1 and the time on this book's rows but leaves change_state unchanged.
     * Returns true when at least one row matched, and false when none did or the transaction
     * threw.
     */
    public boolean markReadFinish(int bookId) {
        int updateNum = 0;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            beginTransaction(db);
            String where = SqlUtils.buildWhereClause("book_id");
            String[] whereArgs = new String[] { String.valueOf(bookId) };
            ContentValues values = new ContentValues();
            values.put("done_state", 1);
            values.put("update_time", getCurrentTimeSeconds());
            updateNum = db.update(TABLE_READ_HISTORY, values, where, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e("ReadHistoryDBControl", "markReadFinish() error: " + e);
        } finally {
            endTransaction(db);
        }
        if (DEBUG) {
            LogUtils.i("ReadHistoryDBControl", "markReadFinish() updateNum=" + updateNum);
        }
        return updateNum > 0;
    }

    /**
     * Soft delete: the rows keep their data and get change_state 2. This hides them from
     * getHistoryOrdered and getLatestByBookId but keeps them in getChangedHistory, and only
     * replaceAllHistory removes them. Returns true when at least one row matched.
     */
    public boolean deleteReadHistory(int bookId) {
        int updateNum = 0;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            beginTransaction(db);
            String where = SqlUtils.buildWhereClause("book_id");
            String[] whereArgs = new String[] { String.valueOf(bookId) };
            ContentValues values = new ContentValues();
            setUpdateAndState(values, 2);
            updateNum = db.update(TABLE_READ_HISTORY, values, where, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e("ReadHistoryDBControl", "deleteReadHistory() error: " + e);
        } finally {
            endTransaction(db);
        }
        if (DEBUG) {
            LogUtils.i("ReadHistoryDBControl", "deleteReadHistory() updateNum=" + updateNum);
        }
        return updateNum > 0;
    }

    /**
     * Same as getHistoryOrdered(true): visible rows with the highest read_type first; no type is
     * filtered out.
     */
    public List<ReadHistoryInfo> getHistoryByType() {
        return getHistoryOrdered(true);
    }

    /**
     * Orders by read_type alone, so rows with an equal read_type come back in an order SQLite
     * chooses.
     */
    public List<ReadHistoryInfo> getHistoryOrdered(boolean desc) {
        return queryHistory("change_state != ? ",
                new String[] { String.valueOf(2) },
                "read_type" + (desc ? " DESC" : " ASC"));
    }

    /**
     * 根据书籍id获取最新的那条记录
     *
     * @param bookId 书籍id
     * @return 最新的那条记录或者null
     */
    public ReadHistoryInfo getLatestByBookId(String bookId) {
        ReadHistoryInfo hisInfo = null;
        // The book id is bound as a string argument, the newest update_time comes first and the
        // rest are dropped. Returns null also when the query throws.
        List<ReadHistoryInfo> list = queryHistory("book_id = ? and change_state != ? ", new String[]{bookId, String.valueOf(2)}, "update_time DESC");
        if (list != null && !list.isEmpty()){
            hisInfo = list.get(0);
        }
        return hisInfo;
    }

    /**
     * Queries all columns of read_history and maps each row through buildFromCursor. It returns an
     * empty list when nothing matches, null when the query itself throws, and a partly filled list
     * if mapping a row throws; the cursor is closed in every case.
     */
    public List<ReadHistoryInfo> queryHistory(String selection, String[] selectionArgs,
            String orderBy) {
        Cursor cursor = null;
        List<ReadHistoryInfo> list = null;
        try {
            cursor = getReadableDatabase().query(TABLE_READ_HISTORY, null, selection, selectionArgs,
                    null, null, orderBy, null);
            list = new ArrayList<ReadHistoryInfo>();
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ReadHistoryInfo info = buildFromCursor(cursor);
                list.add(info);
            }
            if (DEBUG) {
                LogUtils.i("ReadHistoryDBControl", "getReadHistoryList()" + " size= " + list.size());
            }
        } catch (Exception e) {
            LogUtils.e("ReadHistoryDBControl", "getReadHistoryList() error: " + e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }
}
