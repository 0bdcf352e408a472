/*
 * Hands out writable SQLite databases, one file per user id, from a lazily created singleton.
 * getWritableDatabase resolves an open helper through the synchronized getDatabaseOpenHelper. That
 * method fills in the current account's id when none is given, derives the file name and caches
 * one helper per name, so each file is opened once. New helpers are opened straight away, so table
 * creation and upgrades happen before the helper is cached.
 */
package com.melnetro.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.utils.LogUtils;

import java.util.HashMap;

/**
 * 数据库管理器
 */
public class DatabaseManager {

    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * 数据库文件名
     */
    private static final String DB_FILE_NAME = "mdreader.db";

    /** 单例对象 */
    private static DatabaseManager instance = null;

    /** 数据库的OpenHelper对象 */
    private HashMap<String, DatabaseOpenHelper> openHelpers;

    /** 默认数据库openhelper */
    private DatabaseOpenHelper defaultOpenHelper;

    /**
     * 获取数据库管理器对象
     * @return 数据库管理器对象
     */
    public static synchronized DatabaseManager getInstance() {
        // Created lazily under the class lock. The constructor reads
        // MelneTroApplication.getAppContext(), so that must already be available.
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * 构造函数
     */
    private DatabaseManager() {
        openHelpers = new HashMap<String, DatabaseOpenHelper>();
        Context context = MelneTroApplication.getAppContext();

        // Created for mdreader.db; SQLiteOpenHelper does not open the file until a database is
        // requested from it.
        defaultOpenHelper = new DatabaseOpenHelper(context, DB_FILE_NAME, null,
                DatabaseConstants.DB_VERSION);
    }

    /**
     * 获取指定数据库的可写数据库对象
     *
     * @param userId 用户ID
     * @return 可写数据库对象
     */
    public SQLiteDatabase getWritableDatabase(String userId) {
        // Returns null only if no helper could be resolved.
        DatabaseOpenHelper openHelper = getDatabaseOpenHelper(userId);
        if (openHelper != null) {
            return openHelper.getWritableDatabase();
        }
        return null;
    }

    /**
     * 获取指定数据库的DatabaseOpenHelper对象
     *
     * @param userId 用户ID
     * @return DatabaseOpenHelper对象
     */
    private synchronized DatabaseOpenHelper getDatabaseOpenHelper(String userId) {

        //如果传入的UID是空的，使用当前默认用户的UID
        if (TextUtils.isEmpty(userId)) {
            // If the account has no id either, the name falls back to mdreader.db, which is then
            // cached like any per-user file.
            userId = AccountActions.getUserId();
        }

        DatabaseOpenHelper databaseOpenHelper = null;
        String databaseName = getDatabaseName(userId);
        if (DEBUG) {
            LogUtils.d("DBManager", "DBManager#getDatabaseOpenHelper(), Database name = "
                    + databaseName + ",  userId = " + userId);
        }

        if (!TextUtils.isEmpty(databaseName)) {
            // Lookup and insert happen under the instance lock, so two threads asking for the same
            // user get one shared helper.
            databaseOpenHelper = openHelpers.get(databaseName);
            if (databaseOpenHelper == null) {
                databaseOpenHelper = createDatabaseOpenHelper(databaseName);
                if (databaseOpenHelper != null) {
                    openHelpers.put(databaseName, databaseOpenHelper);
                }
            }
        } else {
            databaseOpenHelper = defaultOpenHelper;
        }
        return databaseOpenHelper;
    }

    /**
     * 创建DatabaseOpenHelper对象
     *
     * @param databaseName 数据库文件名
     * @return DatabaseOpenHelper对象
     */
    private DatabaseOpenHelper createDatabaseOpenHelper(String databaseName) {
        Context context = MelneTroApplication.getAppContext();
        DatabaseOpenHelper databaseOpenHelper = new DatabaseOpenHelper(context, databaseName, null,
                DatabaseConstants.DB_VERSION);
        // 打开数据库
        databaseOpenHelper.getWritableDatabase();
        return databaseOpenHelper;
    }

    /**
     * 获取指定用户的数据库文件名
     *
     * @param userId 用户ID
     * @return 数据库文件名
     */
    private String getDatabaseName(String userId) {
        String databaseName;
        if (!TextUtils.isEmpty(userId)) {
            // User 42 gives mdreader_uid_42.db; the id is inserted as is.
            databaseName = String.format("mdreader_uid_%s.db", userId);
        } else {
            databaseName = DB_FILE_NAME;
        }

        return databaseName;
    }
}
