/*
 * Builds the file and folder paths used for book caches, audio downloads and the play cache from a
 * user id, a book id and file names. Each method only joins strings and touches no files.
 */
package com.mivatec.feature.cache;

import com.melnetro.android.app.NativeContext;
import com.melnetro.android.base.config.NativeConstant;
import com.melnetro.android.utils.PathUtils;

import java.io.File;

public class BookCachePaths {
    public static String buildBookCachePath(String userId, int bookId) {
        // Example: bookId 42 gives the folder from formatBookDataCachePath, then a separator, then
        // "42.book_cache".
        return NativeConstant.formatBookDataCachePath(userId, String.valueOf(bookId)) + File.separator + bookId + ".book_cache";
    }

    public static String buildAudioDownloadDir(String userId, String bookId) {
        // Unlike buildBookCachePath, no separator is inserted before "audio_download".
        return NativeConstant.formatBookDataCachePath(userId, bookId) + "audio_download";
    }

    public static String buildAudioFilePath(String userId, String bookId, String audioName) {
        return buildAudioDownloadDir(userId, bookId) + File.separator + audioName + ".m4a";
    }

    public static String buildDownloadingPath(String userId, String audioName) {
        // The result depends only on audioName: "ch1" gives "ch1.audio_downloading".
        return buildAudioName(userId, audioName) + "_downloading";
    }

    public static String buildAudioName(String userId, String audioName) {
        return audioName + ".audio";
    }

    public static String getPlayCacheSubDir() {
        return File.separator + "mdreader" + File.separator + ".playCache" + File.separator;
    }

    public static String getPlayCacheDir() {
        return PathUtils.getExternalStorageDir(NativeContext.getAppContext()) + getPlayCacheSubDir();
    }
}
