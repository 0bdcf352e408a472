/*
 * Works out and creates the directories the image loader caches into, and checks whether external
 * storage can really be written. The static initializer runs getCacheDirectory through
 * generateImageCacheDir. That stores the chosen root in sCacheDir and its img_cache child in
 * sImageCacheDir, and later callers read these stored values. isExternalStorageWritable writes its
 * marker file under sCacheDir, so it reports false until that root is set. getExternalStorageDir
 * and getExternalImageCacheDirectory pick their directories from its answer, and
 * deleteImageCacheFile empties the stored image cache directory.
 */
package com.bravadex.android.core.imageloader.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bravadex.android.core.imageloader.AppConfig;
import com.bravadex.android.core.imageloader.api.ImageLoaderConfig;

import java.io.File;

/**
 * 管理缓存目录及图片缓存路径.
 */
public final class PathUtils {
    /**
     * Controls the debug logging, the stack traces in deleteImageCacheFile and the toast shown
     * when a storage check fails.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "PathUtils";
    private static final String DIRCTORY_MAIN = "shuqi";
    private static final String DIRCTORY_MAIN2 = "shuqi2";
    private static final String DIRCTORY_DATA = "data";
    private static final String DIRCTORY_IMAGE_CACHE = "img_cache";
    private static final String DIRCTORY_IMAGE_CACHE2 = ".img_cache";

    /**
     * Resolves to the relative path shuqi/data, which getCacheDirectory uses under the external
     * storage root as its second choice.
     */
    private static final String DIRECTORY_DATA_CACHE = DIRCTORY_MAIN + "/" + DIRCTORY_DATA;

    /**
     * 图片缓存路径.
     */
    private static String sImageCacheDir = null;

    /*缓存*/
    private static String sCacheDir = null;

    static {
        // Runs once when the class loads and reads the app context from ImageLoaderConfig at that
        // moment; as a side effect this call also fills sCacheDir.
        sImageCacheDir = generateImageCacheDir(getAppContext());
        if (DEBUG) {
            Log.d(TAG, "PathUtils init image cache dir, sImageCacheDir = " + sImageCacheDir);
        }

        // An empty path means no cache root was found, so no directory is created.
        if (!TextUtils.isEmpty(sImageCacheDir)) {
            // 创建文件夹
            File file = new File(sImageCacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    private PathUtils() {
    }

    /**
     * 获取外部存储主目录.
     *
     * @param context 应用Context
     */
    public static String getExternalStorageMainDir(Context context) {
        // Appends the main directory name to whichever root getExternalStorageDir picks, so the
        // result lies under the app's internal cache when the storage check fails.
        File mainFile = new File(getExternalStorageDir(context), DIRCTORY_MAIN);
        return mainFile.getAbsolutePath();
    }

    /**
     * 获取sdcard 的Path.
     * 判断外部存储是否可写，可写则返回sdcard 否则返回应用程序的缓存目录
     *
     * @param context 应用Context
     */
    public static String getExternalStorageDir(Context context) {
        File dir;
        boolean writable = isExternalStorageWritable();
        if (writable) {
            dir = Environment.getExternalStorageDirectory();
        } else {
            dir = context.getCacheDir();
        }
        // Returns an empty string only when the chosen directory is null; if mkdirs fails, the
        // path is still returned.
        String path = "";
        if (dir != null) {
            if (!dir.exists()) {
                boolean succeed = dir.mkdirs();
            }
            path = dir.getAbsolutePath();
        }
        return path;
    }

    /**
     * 返回图片缓存文件夹路径。
     *
     * @return 图片缓存文件夹路径
     */
    public static String getImageCacheDirectory() {
        // Returns the value computed once in the static initializer; it may be an empty string
        // when no cache root was found.
        return sImageCacheDir;
    }

    /**
     * 返回外部存储上的图片缓存 ../sdcard/shuqi(或shuqi2)/.img_cache/ 文件夹。
     *
     * @return 图片缓存文件夹，外部存储不可写时为null
     */
    public static File getExternalImageCacheDirectory() {
        File dir = null;
        boolean writable = isExternalStorageWritable();
        if (writable) {
            File root = Environment.getExternalStorageDirectory();
            File path;
            // Falls back to the second directory name when the main directory fails the
            // marker-file test.
            if (isMainDirectoryWritable()) {
                path = new File(root, DIRCTORY_MAIN);
            } else {
                path = new File(root, DIRCTORY_MAIN2);
            }
            if (!path.exists()) {
                boolean succed = path.mkdirs();
                if (DEBUG) {
                    Log.d(TAG, "getExternalImageCacheDirectory  mkdirs succeed = " + succed);
                }
            }
            // The leading dot makes this a hidden directory; the result of mkdirs is ignored, so
            // the returned File may not exist.
            File tempDir = new File(path, DIRCTORY_IMAGE_CACHE2);
            tempDir.mkdirs();
            dir = tempDir;
            if (DEBUG) {
                Log.d(TAG, "getExternalImageCacheDirectory  cache directory = " + tempDir);
            }
        }
        return dir;
    }

    @SuppressLint("NewApi")
    public static String getCacheDirectory(Context context) {
        // Once a root has been chosen, every later call returns it without touching the context.
        if (!TextUtils.isEmpty(sCacheDir)) {
            return sCacheDir;
        }
        File appCacheDir = null;
        // Order of preference: the app's external cache, then the data path on the external root
        // (only when the storage check passes), then the internal cache, then the internal files
        // directory.
        if (APIUtils.hasFroyo()) {
            appCacheDir = context.getExternalCacheDir();
        }
        if (appCacheDir == null) {
            boolean writable = isExternalStorageWritable();
            if (writable) {
                appCacheDir = Environment.getExternalStorageDirectory();
                if (appCacheDir != null) {
                    appCacheDir = new File(appCacheDir, DIRECTORY_DATA_CACHE);
                }
            }
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            appCacheDir = context.getFilesDir();
        }
        // When every source is null and nothing was stored before, sCacheDir stays null and null
        // is returned.
        if (appCacheDir != null) {
            if (!appCacheDir.exists()) {
                appCacheDir.mkdirs();
            }
            sCacheDir = appCacheDir.getAbsolutePath();
        }
        return sCacheDir;
    }

    /**
     * 删除所有图片缓存.
     *
     * @return 是否删除成功
     */
    public static boolean deleteImageCacheFile() {
        boolean succed = false;
        String path = PathUtils.getImageCacheDirectory();
        // The result only shows that a directory path is known, since single delete results are
        // not checked. Only direct children are removed, so a subdirectory that is not empty
        // survives.
        if (!TextUtils.isEmpty(path)) {
            succed = true;
            try {
                File sdCache = new File(path);
                if (sdCache.exists()) {
                    File[] cacheFileList = sdCache.listFiles();
                    if (cacheFileList != null) {
                        for (File file : cacheFileList) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        return succed;
    }

    /**
     * 判断外部存储是否可用.
     *
     * @return 是否可用
     */
    public static boolean isExternalStorageWritable() {
        boolean writable = false;
        String state = Environment.getExternalStorageState();
        // Both conditions are needed: the media must be mounted and sCacheDir must already hold
        // the root for the marker file. Before getCacheDirectory sets that field, this method
        // reports false.
        if (TextUtils.equals(Environment.MEDIA_MOUNTED, state) && !TextUtils.isEmpty(sCacheDir)) {
            try {
                // An existing marker counts as writable without a new write; otherwise creating it
                // is the write test. Any exception leaves the result false.
                File writableTempFile = new File(sCacheDir, ".696E5309-E4A7-27C0-A787-0B2CEBF1F1AB");
                if (writableTempFile.exists()) {
                    writable = true;
                } else {
                    writable = writableTempFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (DEBUG) {
            Log.d(TAG, "PathUtils#isExternalStorageWritable(),  writable = " + writable);
            if (!writable && getAppContext() != null) {
                // Debug builds show a long toast on each failed check, once the app context is
                // set. It is posted to the main thread, as loader threads can't show one.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getAppContext(), "外部存储路径不可用，请检查设置", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        return writable;
    }

    private static boolean isMainDirectoryWritable() {
        File sdDirectory = Environment.getExternalStorageDirectory();
        File mainDirectory = new File(sdDirectory, DIRCTORY_MAIN);
        // The directory is created first so the check below has something to test, because
        // isDirectoryWritable returns false for a missing directory.
        if (!mainDirectory.exists()) {
            mainDirectory.mkdirs();
        }
        boolean writable = isDirectoryWritable(mainDirectory);
        if (DEBUG) {
            Log.d(TAG, "PathUtils#isMainDirectoryWritable(), "
                    + " path = " + mainDirectory + ", "
                    + " writable = " + writable);
        }
        return writable;
    }

    private static boolean isDirectoryWritable(File file) {
        // The timing is used only in the debug log.
        long start = System.currentTimeMillis();
        boolean writable = false;
        String sdStatus = Environment.getExternalStorageState();
        if (TextUtils.equals(Environment.MEDIA_MOUNTED, sdStatus)) {
            boolean available = true;
            File sdDirectory = Environment.getExternalStorageDirectory();
            // The storage root itself must exist and allow writes before the given directory is
            // checked.
            if (!sdDirectory.exists() || !sdDirectory.canWrite()) {
                available = false;
            }
            if (available) {
                if (file != null && file.exists()) {
                    try {
                        if (file.isDirectory()) {
                            File writableTempFile = new File(file, ".116E5309-E4A7-27C0-A787-0B2CEBF1F1AB");
                            // The first check creates the marker. Later checks rename it to a
                            // __temp name and back, so every check performs a real write even when
                            // the marker already exists.
                            if (!writableTempFile.exists()) {
                                writable = writableTempFile.createNewFile();
                            } else {
                                File tempFile = new File(file, ".116E5309-E4A7-27C0-A787-0B2CEBF1F1AB" + "__temp");
                                writable = writableTempFile.renameTo(tempFile);
                                if (writable) {
                                    tempFile.renameTo(writableTempFile);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        long end = System.currentTimeMillis();
        if (DEBUG) {
            Log.d(TAG, "PathUtils#isDirectoryWritable(), "
                    + " time = " + (end - start) + " ms, "
                    + " file" + file + ", "
                    + " writable = " + writable);
        }
        return writable;
    }

    /**
     * 生成图片的缓存路径.
     *
     * @param context 应用程序Context
     * @return 图片缓存路径
     */
    @SuppressLint("NewApi")
    private static String generateImageCacheDir(Context context) {
        String path = "";
        String cacheRootDir = getCacheDirectory(context);
        // A null or empty root gives an empty string, which the static initializer then skips.
        if (!TextUtils.isEmpty(cacheRootDir)) {
            File dir = new File(cacheRootDir, DIRCTORY_IMAGE_CACHE);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            path = dir.getAbsolutePath();
        }
        return path;
    }

    /**
     * 删除文件.
     *
     * @param file 待删除的文件
     * @return 是否删除成功
     */
    private static boolean deleteFile(File file) {
        boolean succed = false;
        try {
            String path = file.getAbsolutePath();
            File srcFile = new File(path);
            long now = System.currentTimeMillis();
            // The file is renamed to its own path plus the current milliseconds and .tmp, and that
            // name is deleted; for example /x/a.jpg at 1000 becomes /x/a.jpg1000.tmp. If the
            // rename fails, the new name does not exist and delete returns false.
            File dstFile = new File(path + now + ".tmp");
            srcFile.renameTo(dstFile);
            succed = dstFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succed;
    }

    /**
     * Returns the context registered with ImageLoaderConfig, which may be null; the toast code
     * checks for that.
     */
    private static Context getAppContext() {
        return ImageLoaderConfig.getAppContext();
    }

}
