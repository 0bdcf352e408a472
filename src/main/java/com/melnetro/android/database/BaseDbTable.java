/*
 * Base for table helpers that work on a per-user SQLite database. Subclasses pass a table name and
 * supply column definitions, which createTable joins into a CREATE TABLE IF NOT EXISTS statement.
 * Every database getter goes through DatabaseManager, where a null user id means the current
 * account. delete, createTable and the transaction helpers catch their own exceptions, reporting
 * failure only through a return value or not at all.
 */
package com.melnetro.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

/**
 * 对象数据库表基类
 *
 * @param <T> 数据类型
 */
public abstract class BaseDbTable<T> {

    private static final boolean DEBUG = AppConfig.DEBUG;
    /** 表名 */
    protected String tableName;
    /** 上下文 */
    protected Context mContext;

    /**
     * The name is assigned before the check, but an empty or null name still aborts construction
     * with IllegalArgumentException.
     */
    protected BaseDbTable(String tableName) {
        mContext = MelneTroApplication.getAppContext();
        this. tableName = tableName;
        if (TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("The table name can NOT be empty");
        }
    }

    /**
     * 删除数据
     *
     * @param whereClause 删除条件
     * @param whereArgs   删除条件值
     * @return 是否删除成功
     */
    protected boolean delete(String whereClause, String[] whereArgs) {
        // Returns true when no row matches or the query gives no cursor, and false when the query
        // throws. Otherwise it returns true only if the delete removes at least one row; the
        // cursor is closed in finally before the delete runs.
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        try {
            //先query一下，看是否有要删除的数据
            cursor = database.query(tableName, null, whereClause, whereArgs, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                if (DEBUG) {
                    Log.i("DBControl", "delete#performTransaction:query result is empty. cursor="
                            + cursor);
                }
                return true;
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("DBControl", "delete#performTransaction:query", e);
            }
            return false;
        } finally {
            closeCursor(cursor);
        }

        boolean success = false;
        try {
            int rows = database.delete(tableName, whereClause, whereArgs);
            if (rows != 0) {
                if (DEBUG) {
                    Log.e("DBControl", "delete#performTransaction: success delete rows = " + rows);
                }
                success = true;
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("DBControl", "delete#performTransaction", e);
            }
        }
        return success;
    }

    /**
     * @param db the database
     */
    protected void createTable(SQLiteDatabase db) {
        // A null database or an empty or null column list returns without running any SQL.
        if (db == null) {
            if (DEBUG) {
                Log.w("DBControl", "createTableIfNotExist: db is null.");
            }
            return;
        }

        String[] columnInfoStrs = getColumnInfoStrs();
        if (columnInfoStrs == null || columnInfoStrs.length == 0) {
            if (DEBUG) {
                Log.e("DBControl", "createTableIfNotExist: columnInfoStrs is empty.");
            }
            return;
        }

        // Columns {"id INTEGER", "name TEXT"} on table t give CREATE TABLE IF NOT EXISTS t( id
        // INTEGER, name TEXT);
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");
        boolean isFirst = true;
        for (String str : columnInfoStrs) {
            if (isFirst) {
                isFirst = false;
                builder.append(" ");
            } else {
                builder.append(", ");
            }
            builder.append(str);
        }
        builder.append(");");
        String sqlStr = builder.toString();
        if (DEBUG) {
            LogUtils.i("DBControl", "createTableIfNotExist: sqlStr=" + sqlStr);
        }
        // IF NOT EXISTS lets repeat calls pass, and any SQL error is swallowed, so a bad column
        // definition leaves the table missing with no signal to the caller.
        try {
            db.execSQL(sqlStr);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("DBControl", "createTableIfNotExist", e);
            }
        }
    }

    /**
     * @return 建表用的列定义字符串
     */
    protected abstract String[] getColumnInfoStrs();

    /**
     * 关闭Cursor
     *
     * @param cursor Cursor
     */
    protected static void closeCursor(Cursor cursor) {
        Utility.closeSafely(cursor);
    }

    /**
     * 获取默认数据库文件
     */
    protected SQLiteDatabase getReadableDatabase() {
        return getReadableDatabaseForUser(null);
    }

    /**
     *
     * @param userId 用户ID
     */
    protected SQLiteDatabase getReadableDatabaseForUser(String userId) {
        // Reads use the same writable database object, so reads and writes for a user share one
        // handle.
        return getWritableDatabaseForUser(userId);
    }

    /**
     * 获取默认数据库文件
     */
    protected SQLiteDatabase getWritableDatabase() {
        return getWritableDatabaseForUser(null);
    }

    /**
     * 获取指定用户的数据库
     *
     * @param userId 用户ID
     */
    protected SQLiteDatabase getWritableDatabaseForUser(String userId) {
        // A null or empty userId is replaced with the current account's id inside DatabaseManager.
        return DatabaseManager.getInstance().getWritableDatabase(userId);
    }

    /**
     * 启动事务
     *
     * @param db 可写数据库
     */
    protected void beginTransaction(SQLiteDatabase db) {
        // A null database is ignored and a failure to begin is only printed, so callers cannot
        // tell whether a transaction started.
        if (null == db) {
            return;
        }
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束事务
     *
     * @param db 可写数据库
     */
    protected void endTransaction(SQLiteDatabase db) {
        try {
            if (null == db) {
                return;
            }
            // Ending only while a transaction is open avoids an unmatched end. Changes commit only
            // if the caller called setTransactionSuccessful first; otherwise they roll back.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
