package com.melnetro.android.utils;

import android.content.Context;

import com.melnetro.android.app.NativeContext;

import java.io.File;

/**
 * 应用在外部存储上的目录。主目录与图片缓存目录与图片加载库的
 * {@link com.bravadex.android.core.imageloader.utils.PathUtils} 相同，其余目录都在主目录下。
 */
public final class PathUtils {
    private static final String DIRECTORY_DOWNLOAD_IMAGE = "download_image";
    private static final String DIRECTORY_CRASH_LOG = "crash_log";
    private static final String DIRECTORY_SHARE = "share";
    private static final String DIRECTORY_DOWNLOAD_BOOK = "book";

    private PathUtils() {
    }

    public static String getExternalStorageMainDir(Context context) {
        return com.bravadex.android.core.imageloader.utils.PathUtils.getExternalStorageMainDir(context);
    }

    public static String getExternalStorageDir(Context context) {
        return com.bravadex.android.core.imageloader.utils.PathUtils.getExternalStorageDir(context);
    }

    public static String getImageCacheDirectory() {
        return com.bravadex.android.core.imageloader.utils.PathUtils.getImageCacheDirectory();
    }

    public static boolean isExternalStorageWritable() {
        return com.bravadex.android.core.imageloader.utils.PathUtils.isExternalStorageWritable();
    }

    /**
     * 保存到相册的图片目录
     */
    public static File getDownloadImageDirectory() {
        return getSubDirectory(DIRECTORY_DOWNLOAD_IMAGE);
    }

    public static String getCrashLogDir() {
        return getSubDirectory(DIRECTORY_CRASH_LOG).getAbsolutePath();
    }

    /**
     * 分享图片的临时目录
     */
    public static File getShareDirectory() {
        return getSubDirectory(DIRECTORY_SHARE);
    }

    public static String getDownloadBookDirectory() {
        return getSubDirectory(DIRECTORY_DOWNLOAD_BOOK).getAbsolutePath();
    }

    private static File getSubDirectory(String name) {
        return new File(getExternalStorageMainDir(NativeContext.getAppContext()), name);
    }
}
