/*
 * Keeps one shared pool of reusable page bitmaps, each held through a weak reference. A fetch
 * returns the first two slots for no-scroll pages or three for scroll pages, and it rebuilds any
 * slot whose bitmap was collected or recycled. Every fetch cancels a queued trim and clears the
 * paused flag. After setHasPaused(true), clearCacheIfNeed posts a trim to the main handler, and
 * that trim recycles and drops the slots past the configured count.
 */
package com.melnetro.android.reader.cache;

import android.graphics.Bitmap;
import android.os.Handler;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reader : 管理渲染Bitmap的缓存
 *
 */
public class ReadBitmapCacheManager {
    private static final String TAG = "ReadBitmapCacheManager";
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Clamp bounds for setMaxMemoryCacheCount.
     */
    private static final int MAX_MEMORY_CACHE_COUNT = 3;
    private static final int MIN_MEMORY_CACHE_COUNT = 0;

    public static final int NOSCROLL_BITMAP_COUNT = 2;
    public static final int SCROLL_BITMAP_COUNT = 3;

    private static ReadBitmapCacheManager sInstance = null;

    /**
     * Number of leading slots a trim keeps. It defaults to two and changes only through
     * setMaxMemoryCacheCount.
     */
    private int mMemoryCacheCount = NOSCROLL_BITMAP_COUNT;

    /**
     * Slot order matters: fetches read from index 0 upward and trims cut from the tail, so the low
     * slots last longest.
     */
    private final List<WeakReference<Bitmap>> mReadBitmapList = new ArrayList<WeakReference<Bitmap>>();

    /**
     * Set true by the caller on pause and reset to false by every fetch, so a trim only acts if no
     * fetch happened since the pause.
     */
    private final AtomicBoolean mHasPaused = new AtomicBoolean(false);

    private ReadBitmapCacheManager() {
    }

    public static synchronized ReadBitmapCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReadBitmapCacheManager();
        }
        return sInstance;
    }

    /**
     * Only drops the singleton so the next getInstance builds a new one; bitmaps in the old list
     * are not recycled here.
     */
    public static synchronized void release() {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * 设置 bitmap cacheCount大小 max为3 min为0
     *
     * @param cacheCount 缓存bitmap个数
     */
    public void setMaxMemoryCacheCount(int cacheCount) {
        // Out-of-range values are clamped, not rejected: 5 becomes 3 and -1 becomes 0, and a count
        // of 0 lets a trim empty the whole list.
        if (cacheCount < MIN_MEMORY_CACHE_COUNT) {
            cacheCount = MIN_MEMORY_CACHE_COUNT;
        } else if (cacheCount > MAX_MEMORY_CACHE_COUNT) {
            cacheCount = MAX_MEMORY_CACHE_COUNT;
        }
        mMemoryCacheCount = cacheCount;
    }

    /**
     * 暂停时在主线程清理超出缓存个数的bitmap
     */
    public synchronized void clearCacheIfNeed() {
        if (mHasPaused.get()) {
            Handler mainHandler = BaseApplication.getMainHandler();
            // Removing before posting keeps at most one trim queued when this is called
            // repeatedly.
            mainHandler.removeCallbacks(mClearCacheRunnable);
            mainHandler.post(mClearCacheRunnable);
        }
    }

    private Runnable mClearCacheRunnable = new Runnable() {
        @Override
        public void run() {
            doClearCacheIfNeed();
        }
    };

    private synchronized void doClearCacheIfNeed() {
        // Checked again on the main thread because a fetch between post and run may have reset the
        // flag.
        if (mHasPaused.get()) {
            int size = mReadBitmapList.size();
            if (DEBUG) {
                LogUtils.d(TAG, "clearCacheIfNeed start,size=" + size);
            }
            if (size > mMemoryCacheCount) {
                // Walks from the tail so each remove(i) shifts no index still to visit; e.g. size
                // 3 with count 2 removes only index 2.
                for (int i = size - 1; i >= mMemoryCacheCount; i--) {
                    WeakReference<Bitmap> weakRefBitmap = mReadBitmapList.get(i);
                    Bitmap bitmap = weakRefBitmap.get();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    mReadBitmapList.remove(i);
                }
                if (DEBUG) {
                    LogUtils.d(TAG, "clearCacheIfNeed end,size=" + mReadBitmapList.size());
                }
            }
        }
    }

    public synchronized List<Bitmap> getScrollBitmapList(int width, int height,
                                                         final Bitmap.Config config) {
        return getBitmapList(width, height, config, SCROLL_BITMAP_COUNT, true);
    }

    /**
     * @param paused 是否暂停了
     */
    public void setHasPaused(boolean paused) {
        if (DEBUG) {
            if (paused) {
                LogUtils.d(TAG, "setHasPaused===true");
            }
        }
        mHasPaused.set(paused);
    }

    /**
     * 获取ReadBitmap
     *
     * @param width    bitmap宽度
     * @param height   bitmap高度
     * @param config   bitmap配置
     * @param shouldBe bitmap个数
     * @param hasAlpha 是否有透明 true为透明 false为不透明
     * @return bitmap集合
     */
    private List<Bitmap> getBitmapList(int width, int height, final Bitmap.Config config, int shouldBe, boolean hasAlpha) {
        if (DEBUG) {
            LogUtils.d(TAG, "getBitmapList===start");
        }
        Handler mainHandler = BaseApplication.getMainHandler();
        // Cancels a queued trim so it cannot recycle bitmaps that are about to be handed out.
        mainHandler.removeCallbacks(mClearCacheRunnable);
        setHasPaused(false);
        Bitmap bitmap;
        int currentSize = mReadBitmapList.size();
        if (DEBUG) {
            LogUtils.d(TAG, "getBitmapList==currentSize=" + currentSize + ":::" + shouldBe);
        }
        // Grows the list up to shouldBe but never shrinks it here, so a no-scroll fetch after a
        // scroll fetch leaves the third slot in place.
        if (currentSize < shouldBe) {
            for (int i = currentSize; i < shouldBe; i++) {
                bitmap = createBitmap(width, height, config);
                WeakReference<Bitmap> weakRefBitmap = new WeakReference<Bitmap>(bitmap);
                mReadBitmapList.add(weakRefBitmap);
            }
        }

        List<Bitmap> resultBitmapList = new ArrayList<Bitmap>();
        for (int i = 0; i < shouldBe; i++) {
            WeakReference<Bitmap> weakRefBitmap = mReadBitmapList.get(i);
            bitmap = weakRefBitmap.get();
            // A slot is rebuilt at the requested size only when its reference was cleared by GC or
            // a trim recycled it; live bitmaps come back unchanged even if the requested width or
            // height differ.
            if (bitmap == null || bitmap.isRecycled()) {
                if (DEBUG) {
                    LogUtils.d(TAG, "bitmap is null");
                }
                bitmap = createBitmap(width, height, config);
                weakRefBitmap = new WeakReference<Bitmap>(bitmap);
                mReadBitmapList.set(i, weakRefBitmap);
            }
            // Scroll fetches mark bitmaps as having alpha; no-scroll fetches mark them opaque.
            bitmap.setHasAlpha(hasAlpha);

            resultBitmapList.add(bitmap);
        }

        if (DEBUG) {
            LogUtils.d(TAG, "getBitmapList===end");
        }

        return resultBitmapList;
    }

    public synchronized List<Bitmap> getNoScrollBitmapList(int width, int height,
                                                           final Bitmap.Config config) {
        return getBitmapList(width, height, config, NOSCROLL_BITMAP_COUNT, false);
    }

    private Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
