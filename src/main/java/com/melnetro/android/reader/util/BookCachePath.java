/*
 * Builds storage paths for downloaded books. Each book gets a directory named by the MD5 of its id
 * under the download directory. Each book version gets a subdirectory named by the MD5 of the id
 * and time joined with "_". Each file is named by the MD5 of the time plus an extension chosen by
 * book type.
 */
package com.melnetro.android.reader.util;

import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.PathUtils;
import com.melnetro.android.utils.security.MD5Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 目录结构如下:
 * Download
 * bookid//书的key
 * bookid_booktime//书的缓存key
 */
public final class BookCachePath {
    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final String downloadDir = PathUtils.getDownloadBookDirectory();

    /**
     * Memoises getCacheDir results keyed by "bookid_bookTime"; entries are never removed here.
     */
    private static Map<String, String> pathCache = new HashMap<>();

    public static String getBookDir(String bookid) {
        String tag = File.separator;
        return downloadDir + tag + hashKey(bookid) + tag;
    }

    /**
     * 某一本书版本文件的缓存目录
     */
    public static String getCacheDir(String bookid, String bookTime) {
        String bookDir = null;
        String booktag = bookid + "_" + bookTime;
        if (pathCache.containsKey(booktag)) {
            bookDir = pathCache.get(booktag);
        }
        // A missing or empty cached entry is rebuilt and stored again.
        if (TextUtils.isEmpty(bookDir)) {
            bookDir = getBookDir(bookid) + hashPair(bookid, bookTime) + File.separator;
            pathCache.put(booktag, bookDir);
        }
        return bookDir;
    }

    public static String getFileName(String bookId, String bookTime, int bookType) {
        String extName;
        // Types 3, 4, 1 and 2 each pick an extension, and any other type yields a bare hash. For
        // example, getFileName("42", "t", 3) gives md5("t") + ".sepub".
        if (3 == bookType) {
            extName = ".sepub";
        } else if (4 == bookType){
            extName = ".tepub";
        } else if (1 == bookType) {
            extName = ".ofb";
        } else if (2 == bookType) {
            extName = ".opb";
        } else {
            extName = "";
        }
        return md5(bookTime) + extName;
    }

    private static  String hashKey(String bookId) {
        return md5(bookId);
    }

    private static String hashPair(String bookId, String bookTime) {
        return md5(bookId + "_" + bookTime);
    }

    private static String md5(String srcStr) {
        return MD5Util.toMd5(nonEmptyOrDefault(srcStr), false);
    }

    /**
     * Null or empty input is hashed as "default". hashPair never reaches this case, because its
     * input always contains "_".
     */
    private static String nonEmptyOrDefault(String bookId) {
        return TextUtils.isEmpty(bookId) ? "default" : bookId;
    }
}
