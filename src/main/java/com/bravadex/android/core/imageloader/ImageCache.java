/*
 * Caches images in two tiers: a disk directory holding one file per address, named by the MD5 hex
 * of the address, and an in-memory LRU of decoded bitmaps keyed by the address itself. Disk writes
 * go to a per-thread temporary file that is renamed into place only after a non-empty copy, so
 * getStreamFromDiskCache sees either no file or a complete one. Nothing here moves data between
 * the two tiers, and clearing one leaves the other intact.
 */
package com.bravadex.android.core.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.Toast;

import com.bravadex.android.core.imageloader.api.ImageLoaderConfig;
import com.bravadex.android.core.imageloader.utils.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片缓存：磁盘上每个地址一个文件（文件名为地址的MD5），内存中按地址保存解码后的Bitmap
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 磁盘剩余空间低于此值时写缓存失败按“空间已满”提示
     */
    private static final long DISK_FULL_THRESHOLD = 1024 * 1024;

    private final File mDiskCacheDir;
    /**
     * maxSize is in bytes because sizeOf counts each bitmap's byte count; a 100x100 ARGB_8888
     * bitmap counts as 40000.
     */
    private final LruCache<String, Bitmap> mMemoryCache;

    /**
     * @param diskCacheDir 磁盘缓存目录
     * @param memoryCacheSize 内存缓存大小（字节）
     */
    public ImageCache(File diskCacheDir, int memoryCacheSize) {
        mDiskCacheDir = diskCacheDir;
        mMemoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * 地址的MD5（十六进制）作为磁盘缓存文件名
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            // Each of the 16 digest bytes becomes two lowercase hex digits, padding single digits,
            // so byte 0x0A gives "0a" and an MD5 name is 32 characters.
            for (byte b : bytes) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            cacheKey = sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // If MD5 or UTF-8 is unavailable, the name falls back to the decimal hashCode, which
            // may carry a minus sign.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    public File getDiskCacheDir() {
        return mDiskCacheDir;
    }

    /**
     * 地址对应的磁盘缓存文件（不一定存在）
     */
    public File getDiskCacheFile(String key) {
        return new File(mDiskCacheDir, hashKeyForDisk(key));
    }

    /**
     * 把数据流写入地址对应的缓存文件；先写临时文件再改名，写到一半的文件不会被读到。流由调用方关闭
     */
    public void addStreamToCache(String key, InputStream in) {
        if (TextUtils.isEmpty(key) || in == null) {
            return;
        }
        if (!mDiskCacheDir.exists()) {
            mDiskCacheDir.mkdirs();
        }
        File file = getDiskCacheFile(key);
        // The thread id in the temporary name keeps two threads caching the same address from
        // writing into one file.
        File tmpFile = new File(mDiskCacheDir, file.getName() + ".tmp" + Thread.currentThread().getId());
        FileOutputStream os = null;
        long copied = -1;
        try {
            os = new FileOutputStream(tmpFile);
            // copied stays -1 when the temporary file cannot be opened.
            copied = HttpUtils.copyStream(in, os);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            HttpUtils.closeSafely(os);
        }
        // An empty copy, a failed copy or a failed rename all count as failure, and the partial
        // temporary file is then deleted.
        if (copied > 0 && tmpFile.renameTo(file)) {
            if (DEBUG) {
                Log.d(TAG, "addStreamToCache  key = " + key + ",  file = " + file);
            }
            return;
        }
        tmpFile.delete();
        // The toast appears only when usable space is below 1 MiB (1048576 bytes); other failures
        // are silent apart from printed stack traces.
        if (mDiskCacheDir.getUsableSpace() < DISK_FULL_THRESHOLD) {
            showDiskFullTips();
        }
    }

    /**
     * 地址对应的缓存文件流，没有缓存时返回null
     */
    public InputStream getStreamFromDiskCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File file = getDiskCacheFile(key);
        // isFile rather than exists, so a directory of the same name is not opened; the caller
        // must close the returned stream.
        if (file.isFile()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 删除地址对应的缓存文件（如数据损坏）
     */
    public void clearDiskCache(String key) {
        if (!TextUtils.isEmpty(key)) {
            getDiskCacheFile(key).delete();
        }
    }

    /**
     * 删除全部磁盘缓存文件
     */
    public void clearDiskCache() {
        // listFiles returns null when the directory is missing, which is treated as already empty;
        // leftover temporary files are deleted too.
        File[] files = mDiskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        // Empty keys short-circuit because LruCache rejects null keys.
        return TextUtils.isEmpty(key) ? null : mMemoryCache.get(key);
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public void clearMemCache() {
        mMemoryCache.evictAll();
    }

    private void showDiskFullTips() {
        // Posted to the main looper so the toast can be requested from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ImageLoaderConfig.getAppContext(), ImageLoaderConfig.getCacheDiskFullTips(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
