/*
 * Runs cache maintenance off the UI thread through two-step TaskManager chains. In each chain a
 * work-thread task does the file work and returns a value, which reaches a UI-thread task as
 * lastRet. That second task reports to the callback through CallbackDispatcher. scanCacheSize adds
 * up the sizes of the image cache and play cache directories, and clearCache empties the image,
 * play, simple data and book download caches. Both methods return at once, and the result arrives
 * later on the UI thread.
 */
package com.melnetro.android.utils;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.mivatec.feature.cache.BookCacheManager;
import com.mivatec.feature.cache.BookCachePaths;
import com.mivatec.feature.cache.SimpleDataCache;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.CallbackDispatcher;
import com.melnetro.android.ui.ResultCallback;

import java.io.File;

/**
 * 缓存相关的工具函数
 */
public class CacheUtils {

    /**
     * 计算缓存大小
     *
     * @param callback 缓存大小计算完成后的回调
     */
    public static void scanCacheSize(final ResultCallback<Long> callback) {
        new TaskManager("scan_cache")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager mgr, Object lastRet) {
                        // Only these two directories are counted, although clearCache also empties
                        // the simple data and book download caches.
                        long cacheSize = 0L;
                        cacheSize += FileUtils.getFilePathSize(PathUtils.getImageCacheDirectory());
                        cacheSize += FileUtils.getFilePathSize(BookCachePaths.getPlayCacheDir());

                        return cacheSize;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager mgr, Object lastRet) {
                        Long cacheSize = 0L;
                        // If the work task returned null, the callback still receives 0 rather
                        // than null.
                        if (lastRet != null) {
                            cacheSize = (Long) lastRet;
                        }
                        CallbackDispatcher.notifySuccess(callback, null, cacheSize);
                        return lastRet;
                    }
                })
                .execute();
    }

    /**
     * 清空缓存
     *
     * @param callback 缓存清空完成后的回调
     */
    public static void clearCache(final ResultCallback<Boolean> callback) {
        new TaskManager("clear_cache")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager mgr, Object lastRet) {
                        // 清除图片缓存
                        ImageLoader.getInstance().clear(true);
                        // 清除播放缓存
                        FileUtils.forceDelDir(new File(BookCachePaths.getPlayCacheDir()));
                        //直接删除设置文件夹
                        SimpleDataCache.clearCache();
                        //删掉全部的书籍下载
                        BookCacheManager.getInstance().clearAllCache();
                        // lastRet is passed through unchanged, because the UI step does not use
                        // it.
                        return lastRet;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager mgr, Object lastRet) {
                        // Reports true in every case, since none of the clear calls above returns
                        // a status that is checked.
                        CallbackDispatcher.notifySuccess(callback, null, true);
                        return lastRet;
                    }
                })
                .execute();
    }
}
