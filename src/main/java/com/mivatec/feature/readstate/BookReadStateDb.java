/*
 * Stores BookReadState objects as rows of the "read_state" table and serves them through the
 * lazily created singleton from getInstance. parseCursor and fillValues convert between a row and
 * an object. Reads go through queryReadStates. updateReadState writes one book's state by book_id,
 * first trying an update and then inserting if no row matched. It refuses to write when the state
 * or the stored row is already marked uploaded. updateUploaded sets the uploaded and finished
 * flags for a set of book ids, with the same update-then-insert step.
 */
package com.mivatec.feature.readstate;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnetro.android.AppConfig;
import com.melnetro.android.database.BaseDbTable;
import com.melnetro.android.database.SqlUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BookReadStateDb extends BaseDbTable<BookReadState> {
    /**
     * Created at most once, inside the synchronized getInstance.
     */
    private static BookReadStateDb instance = null;

    protected BookReadStateDb(String name) {
        super(name);
    }

    /**
     * Reads the cursor's current row without moving it. A null cursor gives null. Flags are stored
     * as 1 or 0, and any other value reads as false.
     */
    protected BookReadState parseCursor(Cursor c) {
        BookReadState brs = null;
        if (c != null) {
            brs = new BookReadState();
            brs.setBookId(c.getInt(c.getColumnIndex("book_id")));
            brs.setReadCids(c.getString(c.getColumnIndex("read_cids")));
            brs.setReadTime(c.getInt(c.getColumnIndex("read_time")));
            brs.setUpdateTime(c.getLong(c.getColumnIndex("update_time")));
            brs.setMarkFinishTime(c.getLong(c.getColumnIndex("mark_finish_time")));
            brs.setMarkFinish(c.getInt(c.getColumnIndex("is_mark_finish")) == 1);
            brs.setUpload(c.getInt(c.getColumnIndex("is_upload")) == 1);
        }
        return brs;
    }

    /**
     * Writes every column except the auto-increment _id. updateReadState uses the same values for
     * both its update and its insert.
     */
    protected void fillValues(BookReadState brs, ContentValues cv) {
        cv.put("book_id", brs.getBookId());
        cv.put("read_cids", brs.getReadCids());
        cv.put("read_time", brs.getReadTime());
        cv.put("mark_finish_time", brs.getMarkFinishTime());
        cv.put("is_mark_finish", booleanToInt(brs.isMarkFinish()));
        cv.put("is_upload", booleanToInt(brs.isUpload()));
        cv.put("update_time", brs.getUpdateTime());
    }

    private int booleanToInt(boolean flag) {
        return flag ? 1 : 0;
    }

    /**
     * 更新 updateTime
     */
    private void touchUpdateTime(ContentValues values) {
        if (values != null) {
            // Only update_time is touched, so other keys already in values stay as they are.
            values.put("update_time", TimeUtils.getSystemTimeSeconds());
        }
    }

    public void onCreate(SQLiteDatabase db) {
        // Both onCreate and upgradeTable build the table from getColumnInfoStrs.
        createTable(db);
    }

    /**
     * 数据库从 13 升级到 14 时调用：旧库中没有该表，按当前结构建表
     */
    public void upgradeTable(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    protected String[] getColumnInfoStrs() {
        // book_id has no UNIQUE constraint. A single row per book relies on writers updating by
        // book_id before they insert, as both update methods here do.
        String[] columnStrs = new String[] {
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT",
                "book_id INTEGER",
                "read_cids TEXT",
                "read_time INTEGER",
                "mark_finish_time INTEGER",
                "is_mark_finish INTEGER",
                "is_upload INTEGER",
                "update_time LONG"
        };
        return columnStrs;
    }

    public static synchronized BookReadStateDb getInstance() {
        if (instance == null) {
            instance = new BookReadStateDb("read_state");
        }
        return instance;
    }

    public BookReadState getByBookId(int bookId) {
        // The order is left empty, so when several rows share a book_id the one returned is
        // whichever the query yields first. The result is null when no row matches or when the
        // query fails.
        List<BookReadState> list = queryReadStates("book_id = ? ",
                new String[] {String.valueOf(bookId)}, "");
        BookReadState readState = null;
        if (list != null && !list.isEmpty()) {
            readState = list.get(0);
        }
        return readState;
    }

    /**
     * 获取本地存储的已读完书籍。
     */
    public List<BookReadState> getMarkFinishList() {
        // Can return null if the query throws.
        return queryReadStates("is_mark_finish = ? ",
                new String[] {String.valueOf(1)}, "");
    }


    /**
     * 上传完后不再更新数据。
     * 按 book_id 更新，未更新到则插入。
     */
    public boolean updateReadState(BookReadState data) {
        boolean result = false;
        // A null argument also falls through to the else branch and returns false.
        if (data != null && !data.isUpload()) {
            BookReadState exist = getByBookId(data.getBookId());
            if (exist != null && exist.isUpload()) {
                LogUtils.e("BookReadStateDBControl", "do nothing ,because db is already uploaded");
            } else {
                // 保留已有的已读完标记及时间
                if (exist != null && exist.isMarkFinish()) {
                    data.setMarkFinish(true);
                    if (exist.getMarkFinishTime() > 0) {
                        data.setMarkFinishTime(exist.getMarkFinishTime());
                    }
                }
                // This is set before fillValues, so the new time is part of both the update and
                // the insert.
                data.setUpdateTime(TimeUtils.getSystemTimeSeconds());
                long insertCount = 0;
                int updateCount = 0;
                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase();
                    beginTransaction(db);
                    ContentValues values = new ContentValues();
                    fillValues(data, values);
                    // updateCount is the number of rows matched. It can exceed 1 if duplicate
                    // book_id rows exist.
                    updateCount = db.update("read_state", values,
                            SqlUtils.buildWhereClause("book_id"),
                            new String[] {String.valueOf(data.getBookId())});
                    if (0 == updateCount) {
                        // SQLiteDatabase.insert returns -1 on failure, which is why only a
                        // non-negative id counts.
                        long insertResult = db.insert("read_state", null, values);
                        if (insertResult >= 0) {
                            insertCount++;
                        }
                    }
                    // Reached only when neither the update nor the insert threw.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtils.e("BookReadStateDBControl", "updateBookReadState() error: " + e);
                } finally {
                    endTransaction(db);
                }
                if (AppConfig.DEBUG) {
                    LogUtils.i("BookReadStateDBControl", "updateBookReadState() updateNum=" + updateCount + ",insertNum=" + insertCount);
                    LogUtils.i("BookReadStateDBControl", "updateBookReadState() " + data.toString());
                }
                // For example, one updated row gives 0 + 1 > 0, which is true. An exception before
                // any write leaves both counts at 0, which gives false.
                result = (insertCount + updateCount) > 0;
            }
        } else {
            LogUtils.e("BookReadStateDBControl", "do nothing ,because state is already uploaded");
        }
        return result;
    }

    /**
     * 将指定书籍标记为已上传且已读完，不存在的记录则插入。
     */
    public boolean updateUploaded(Collection<Integer> wids) {
        // A null or empty collection counts as success and touches nothing.
        boolean result = true;
        if (wids != null && !wids.isEmpty()) {
            long insertCount = 0;
            int updateCount = 0;
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                beginTransaction(db);
                for (Integer wid : wids) {
                    String where = SqlUtils.buildWhereClause("book_id");
                    String[] whereArgs = { String.valueOf(wid) };
                    ContentValues values = new ContentValues();
                    // read_cids and read_time are not in values, so updated rows keep them. A row
                    // inserted here gets only book_id, the two flags and update_time.
                    values.put("is_upload", 1);
                    // 是否已完结(区别于书籍已完结)
                    values.put("is_mark_finish", 1);
                    touchUpdateTime(values);
                    int update = db.update("read_state", values, where, whereArgs);
                    if (update <= 0) {
                        // book_id is added only for the insert path, since the update already
                        // matches on it.
                        values.put("book_id", wid);
                        long insertResult = db.insert("read_state", null, values);
                        if (insertResult >= 0) {
                            insertCount++;
                        }
                    }
                    // update is 0 when an insert happened, so each id adds its rows updated or its
                    // insert, and not both.
                    updateCount += update;
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e("BookReadStateDBControl", "updateUploaded() error: " + e);
            } finally {
                endTransaction(db);
            }
            if (AppConfig.DEBUG) {
                LogUtils.i("BookReadStateDBControl", "updateUploaded() updateNum=" + updateCount + ",insertNum=" + insertCount);
            }
            // For example, ids {5, 8, 9}, where 5 and 8 update one row each and 9 is inserted,
            // give 2 + 1 == 3, which is true. A failure partway leaves the total short and gives
            // false.
            result = (updateCount + insertCount) == wids.size();
        }
        return result;
    }

    /**
     * Returns null if opening the database or running the query throws. If a later row fails to
     * parse, the rows read before it are still returned. No matches gives an empty list.
     */
    private List<BookReadState> queryReadStates(String whereClause, String[] whereArgs, String orderBy) {
        List<BookReadState> list = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            c = db.query("read_state", null, whereClause, whereArgs, null,
                    null, orderBy, null);
            list = new ArrayList<BookReadState>();
            // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop does
            // not run.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                list.add(parseCursor(c));
                c.moveToNext();
            }
            if (AppConfig.DEBUG) {
                LogUtils.i("BookReadStateDBControl", "getBookReadStateList() size= "
                        + list.size());
            }
        } catch (Exception e) {
            LogUtils.e("BookReadStateDBControl", "getBookReadStateList() error: " + e);
        } finally {
            closeCursor(c);
        }
        return list;
    }
}
