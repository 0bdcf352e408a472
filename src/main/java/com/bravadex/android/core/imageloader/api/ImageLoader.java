/*
 * Loads images off the main thread and reports each result on the main thread. When the default
 * task is used, loadImage first checks the memory cache; on a miss it queues work on a
 * three-thread pool, where load reads the disk cache for http(s) keys, falls back to the task's
 * downloadStream, decodes, and stores the bitmap back in memory. Every result passes through
 * deliver, which drops it if the target has since been given other data. A singleton owns the
 * cache, pool and default task; release shuts them down so the next getInstance builds fresh ones.
 */
package com.bravadex.android.core.imageloader.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.core.imageloader.AppConfig;
import com.bravadex.android.core.imageloader.ILoadImage;
import com.bravadex.android.core.imageloader.ImageCache;
import com.bravadex.android.core.imageloader.decode.Result;
import com.bravadex.android.core.imageloader.task.DefaultImageLoaderTask;
import com.bravadex.android.core.imageloader.task.ImageLoaderTask;
import com.bravadex.android.core.imageloader.utils.HttpUtils;
import com.bravadex.android.core.imageloader.utils.PathUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片加载器（单例）：先查内存缓存，再在线程池里读磁盘缓存或下载、解码，结果在主线程回调。
 * 加载的数据为图片地址（网络地址或本地路径）或ILoadImage；回调的tag为加载的数据。
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * At most three loads run at once; further requests wait in the pool's queue.
     */
    private static final int THREAD_COUNT = 3;
    private static final String DIRECTORY_IMAGE_CACHE = "img_cache";

    /**
     * Read and written only inside the class-locked getInstance and release.
     */
    private static ImageLoader sInstance;

    private final ImageCache mImageCache;
    private final ImageLoaderTask mDefaultTask;
    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 每个目标（如显示图片的View）最后一次请求的数据，目标换了图片后旧请求的结果不再回调
     */
    private final Map<Object, Object> mTargetRequests =
            Collections.synchronizedMap(new WeakHashMap<Object, Object>());

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            // The disk directory and memory size are chosen once here; they change only after
            // release and a new getInstance.
            sInstance = new ImageLoader(findAppContext());
        }
        return sInstance;
    }

    /**
     * 停止线程池并释放内存缓存，之后getInstance会重新创建
     */
    public static synchronized void release() {
        if (sInstance != null) {
            // shutdownNow interrupts running loads and discards queued ones, whose listeners are
            // then never called; results already posted to the main thread still arrive.
            sInstance.mExecutor.shutdownNow();
            sInstance.mImageCache.clearMemCache();
            sInstance = null;
        }
    }

    private ImageLoader(Context appContext) {
        // PathUtils and the disk-full tips read the context from ImageLoaderConfig, so it is set
        // before anything else here.
        ImageLoaderConfig.setAppContext(appContext);
        // One eighth of the maximum heap, capped to fit the int size LruCache takes: a 256 MiB
        // heap gives 33554432 bytes.
        int memoryCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        mImageCache = new ImageCache(resolveDiskCacheDir(appContext), memoryCacheSize);
        mDefaultTask = new DefaultImageLoaderTask(appContext);
        mDefaultTask.setImageCache(mImageCache);
        // Threads are daemons and lower their own priority inside the wrapper, because
        // setThreadPriority applies to the calling thread; they are named ImageLoader #1, #2, #3.
        mExecutor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(final Runnable r) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, "ImageLoader #" + mCount.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private static Context findAppContext() {
        // A context set in ImageLoaderConfig wins; otherwise the running application is fetched
        // through ActivityThread.currentApplication by reflection, and any reflection failure
        // leads to the exception below.
        Context context = ImageLoaderConfig.getAppContext();
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (context == null) {
            throw new IllegalStateException("no application context, call ImageLoaderConfig.setAppContext first");
        }
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static File resolveDiskCacheDir(Context appContext) {
        // Order: the configured directory, then the PathUtils image cache directory, then
        // img_cache under the app's cache directory.
        String dir = ImageLoaderConfig.getCacheDir();
        if (TextUtils.isEmpty(dir)) {
            dir = PathUtils.getImageCacheDirectory();
        }
        if (TextUtils.isEmpty(dir)) {
            return new File(appContext.getCacheDir(), DIRECTORY_IMAGE_CACHE);
        }
        return new File(dir);
    }

    public void loadImage(Object data, OnLoadImageListener listener) {
        loadImage(data, null, listener, null);
    }

    /**
     * @param data     图片地址或ILoadImage
     * @param target   图片显示的目标，可为null；同一目标的新请求使旧请求不再回调
     * @param listener 主线程回调，加载失败时result为null或result.succeed为false
     * @param task     加载任务，为null时用默认任务（并使用内存缓存）
     */
    public void loadImage(final Object data, final Object target, final OnLoadImageListener listener,
                          ImageLoaderTask task) {
        // key is null for data that is neither a String nor an ILoadImage; the memory lookup then
        // misses and load skips the disk cache.
        final String key = getKey(data);
        if (target != null) {
            // Recorded before the memory check so even a synchronous hit passes the target test in
            // deliver.
            mTargetRequests.put(target, data);
        }
        // Only the default task shares the memory cache; a custom task neither reads from it nor
        // adds to it.
        final boolean useMemoryCache = (task == null);
        final ImageLoaderTask loaderTask = useMemoryCache ? mDefaultTask : task;
        if (useMemoryCache) {
            Bitmap bitmap = mImageCache.getBitmapFromMemCache(key);
            if (bitmap != null) {
                Result result = new Result();
                result.data = data;
                result.bitmap = bitmap;
                result.succeed = true;
                // On the main thread a hit is delivered before loadImage returns, which
                // NetImageView uses to skip its fade-in; from other threads it is posted.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    deliver(data, target, listener, result);
                } else {
                    postResult(data, target, listener, result);
                }
                return;
            }
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    result = load(data, key, loaderTask);
                    // Only bitmaps go into memory; a result carrying just a drawable, such as a
                    // GIF, is loaded again on the next request.
                    if (useMemoryCache && result != null && result.bitmap != null) {
                        mImageCache.addBitmapToMemCache(key, result.bitmap);
                    }
                } catch (Throwable throwable) {
                    // Errors such as a missing native GIF library must not kill the pool thread;
                    // the listener still hears of the failure.
                    throwable.printStackTrace();
                }
                // Posted even when result is null, so failures and caught errors reach the
                // listener too.
                postResult(data, target, listener, result);
            }
        });
    }

    private Result load(Object data, String key, ImageLoaderTask task) {
        // Set on every call so a caller-supplied task also gets the shared cache.
        task.setImageCache(mImageCache);
        InputStream is = null;
        // Only http(s) keys are looked up on disk; a local path or a null key goes straight to
        // downloadStream.
        if (HttpUtils.isUrl(key)) {
            is = mImageCache.getStreamFromDiskCache(key);
        }
        if (DEBUG) {
            Log.d(TAG, "load  data = " + data + ",  from disk cache = " + (is != null));
        }
        if (is == null) {
            is = task.downloadStream(data);
        }
        // Null here means neither cache nor task produced a stream; the caller then posts a null
        // result.
        if (is == null) {
            return null;
        }
        Result result = null;
        try {
            // Whether GIFs may be decoded is read from ImageLoaderConfig at each load.
            result = task.decodeStream(data, is, ImageLoaderConfig.isSupportGif());
        } finally {
            // A GIF drawable decoded from a plain stream keeps reading it; every other stream is done.
            if (result == null || !result.isGif || result.drawable == null) {
                HttpUtils.closeSafely(is);
            }
        }
        return result;
    }

    private void postResult(final Object data, final Object target, final OnLoadImageListener listener,
                            final Result result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(data, target, listener, result);
            }
        });
    }

    private void deliver(Object data, Object target, OnLoadImageListener listener, Result result) {
        if (listener == null) {
            return;
        }
        // Identity comparison: after setImageUrl("a") then setImageUrl("b") on one view, the late
        // result for "a" finds "b" recorded and is dropped; equal but distinct data objects also
        // count as different.
        if (target != null && mTargetRequests.get(target) != data) {
            if (DEBUG) {
                Log.d(TAG, "drop the result of a replaced request, data = " + data);
            }
            return;
        }
        listener.onLoadImage(data, result);
    }

    /**
     * 图片在磁盘缓存中的文件（不一定存在）；本地路径返回该文件本身
     */
    public File getDiskImagePath(Object data) {
        String key = getKey(data);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // A local path comes back as its own File, without checking that it exists.
        return HttpUtils.isUrl(key) ? mImageCache.getDiskCacheFile(key) : new File(key);
    }

    /**
     * 清除内存缓存，clearDiskCache为true时同时删除磁盘缓存
     */
    public void clear(boolean clearDiskCache) {
        mImageCache.clearMemCache();
        if (clearDiskCache) {
            mImageCache.clearDiskCache();
        }
    }

    private static String getKey(Object data) {
        if (data instanceof String) {
            return (String) data;
        } else if (data instanceof ILoadImage) {
            return ((ILoadImage) data).getUrl();
        }
        return null;
    }
}
