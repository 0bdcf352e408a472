/*
 * Stores one integer catalog expand status per book in a private SharedPreferences file, keyed by
 * the raw bookId. The save, read, delete and clear methods each open that same file by name, so
 * they share state across calls and instances. A null context, or an empty bookId where one is
 * taken, makes each method return without touching storage.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 目录UI状态存储
 */
public class CatalogViewConfigStorage {
    private static final String SP_CATALOG_EXPAND_CONFIG_NAME = "config_catalog_expand";

    private static String genKey(String accountFlag, String bookId) {
        return accountFlag + "_" + bookId;
    }

    /** 保存本书章节展开状态 */
    public static void saveExpandStatus(Context context, String bookId, int expandStatus) {
        if (context == null || TextUtils.isEmpty(bookId)) {
            return;
        }

        // commit writes synchronously on the calling thread and returns after the write, so a
        // getExpandStatus right after this sees the new value.
        SharedPreferences preferences = context.getSharedPreferences(
                SP_CATALOG_EXPAND_CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(bookId, expandStatus);
        editor.commit();
    }

    /** 获取本书章节展开状态 */
    public static int getExpandStatus(Context context, String bookId) {
        // 0 is both the fallback for bad input and the default for a book never saved, so callers
        // cannot tell those cases apart from a stored 0.
        int result = 0;
        if (context == null || TextUtils.isEmpty(bookId)) {
            return result;
        }

        SharedPreferences preferences = context.getSharedPreferences(
                SP_CATALOG_EXPAND_CONFIG_NAME, Context.MODE_PRIVATE);
        result = preferences.getInt(bookId, 0);
        return result;
    }

    /** 删除本书章节展开状态 */
    public static void deleteExpandStatus(Context context, String bookId) {
        if (context == null || TextUtils.isEmpty(bookId)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(
                SP_CATALOG_EXPAND_CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(bookId);
        editor.commit();
    }

    /** 清空SP内数据 */
    public static void clearExpandStatus(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                SP_CATALOG_EXPAND_CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes the status of every book in the file, not just one.
        editor.clear();
        editor.commit();
    }
}
