/*
 * Uploads locally stored reading records, together with the states of finished books, for the
 * current user. sync checks the network and a shared flag, then runs doSync in a worker-thread
 * task. doSync builds the upload JSON with ReadTimeSyncRequester and, when the upload succeeds,
 * deletes the uploaded book entries from ReadDataHelper and posts a ReadTimePlaceholder event.
 */
package com.mivatec.feature.readtime;

import android.text.TextUtils;

import com.mivatec.feature.readtime2.ReadTimePlaceholder;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * 同步阅读时长
 * </p>
 */
public class ReadTimeSyncManager {
    /**
     * Guards against overlapping uploads. The check and set are one atomic step, so only one
     * caller at once can pass the check.
     */
    private static AtomicBoolean syncing = new AtomicBoolean();

    public static void sync() {
        // When offline, the flag is left unchanged; the sync is skipped both then and when another
        // sync holds the flag.
        if (!NetworkUtils.isNetworkConnected() || !syncing.compareAndSet(false, true)) {
            if (DebugConfig.DEBUG) {
                LogUtils.d("ReadTimeSyncManager", "同步阅读时长: 取消");
            }
            return;
        }
        if (DebugConfig.DEBUG) {
            LogUtils.d("ReadTimeSyncManager", "同步阅读时长: 开始");
        }
        new TaskManager(" sync read time task").next(new Task(
                Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                // doSync catches its own exceptions, so the flag is cleared after a failed upload
                // as well as after a successful one.
                doSync();
                syncing.set(false);
                return o;
            }
        }).execute();
    }

    private static void doSync() {
        try {
            ReadTimeSyncRequester request = new ReadTimeSyncRequester();

            String uid = AccountActions.getUserId();
            // The key set cleared after a successful upload comes from this same map.
            Map<String, String> bookList = ReadDataHelper.getAllReadTimeMap(uid);

            String content = request.buildUploadJson(bookList, request.getLocalReadStates());
            if (TextUtils.isEmpty(content)) {
                if (DebugConfig.DEBUG) {
                    LogUtils.e("ReadTimeSyncManager", "同步阅读时长: 无数据");
                }
                return;
            }
            // uploadReadTime always returns an object, and isFinished is true only for a success
            // response with code "200".
            ResultInfo<Set<String>> resultInfo = request.uploadReadTime(uid, content);
            if (resultInfo.isFinished()) {
                if (DebugConfig.DEBUG) {
                    LogUtils.d("ReadTimeSyncManager", "同步阅读时长: 成功");
                }

                //上传成功，清除同步成功的本地缓存数据
                if (bookList != null) {
                    // Only the duration records are removed; finished read states stay in the
                    // database.
                    ReadDataHelper.clearReadTimeList(uid, bookList.keySet());
                }
                //更新完成状态
                EventBusWrapper.post(new ReadTimePlaceholder());

            } else {
                if (DebugConfig.DEBUG) {
                    LogUtils.e("ReadTimeSyncManager", "同步阅读时长: 失败");
                }
            }
        } catch (Exception e) {
            LogUtils.e("ReadTimeSyncManager", e);
        }
    }
}
