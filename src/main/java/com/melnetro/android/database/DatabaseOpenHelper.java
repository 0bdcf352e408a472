/*
 * Creates and migrates tables inside each database file that DatabaseManager opens. A new file
 * gets the tables of ReadHistoryDbControl, BookDownloadDBControl and BookReadStateDb straight from
 * onCreate. An existing file with a lower version is brought forward one version step at a time in
 * onUpgrade.
 */
package com.melnetro.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivatec.feature.bookdownload.BookDownloadDBControl;
import com.mivatec.feature.home.history.db.ReadHistoryDbControl;
import com.mivatec.feature.readstate.BookReadStateDb;
import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.LogUtils;

/**
 * 数据库的OpenHelper类
 *
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 构造方法
     *
     * @param context     上下文
     * @param name        数据库文件名
     * @param version     数据库版本
     * @param factory     CursorFactory对象
     */
    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 打开数据库的回调方法
     *
     * @param db 数据库操作对象
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (DEBUG) {
            LogUtils.i("DBManager", "DBOpenHelper.onOpen(),    database path = " + db.getPath());
        }
    }

    /**
     * 数据库第一次被创建时执行，适合创建表等操作.文件如果不存在时会先创建文件再执行此方法，
     * 如果数据库文件没被删除过那么只有在第一次打开数据库时执行此方法。
     *
     * @param db 数据操作对象
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (DEBUG) {
            LogUtils.i("DBManager", "DBOpenHelper.onCreate(),  database path = " + db.getPath());
        }

        // A new file is stamped with the current version without calling onUpgrade, so onCreate
        // must build the latest schema directly.
        ReadHistoryDbControl.getInstance().onCreate(db);//阅读记录
        BookDownloadDBControl.getInstance().onCreate(db);//本地书籍
        BookReadStateDb.getInstance().onCreate(db);//大家都说阅读
    }


    /**
     * 数据库版本变更时执行
     *
     * @param db         数据操作对象
     * @param oldVersion 老版本
     * @param newVersion 新版本
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DEBUG) {
            LogUtils.i("DBManager", "DBOpenHelper.onUpgrade(), DB new version= " + newVersion
                    + ",  DB old version=" + oldVersion
                    + ",  database path = " + db.getPath());
        }

        // 根据数据库版本逐步升级
        for (int version = oldVersion; version < newVersion; version++) {
            switch (version) {
                case 13:
                    BookReadStateDb.getInstance().upgradeTable(db);
                    break;

                default:
                    break;
            }
        }
    }
}
