/*
 * Keeps a process-wide queue of startup jobs and drains it on the application's main handler.
 * start enqueues the two jobs and posts runNext, which takes one job, runs it and reposts itself
 * until the queue is empty. The queue is guarded by its own lock, so start and clear may be called
 * from any thread, while every job runs on the main handler's thread.
 */
package com.melnetro.android.features.startup;

import android.os.Handler;

import com.melnetro.android.app.MelneTroApplication;
import com.mivatec.feature.readtime.ReadTimeSyncManager;
import com.mivatec.feature.reddot.RedDotSetup;

import java.util.LinkedList;

/**
 * 主界面第一次刷新 tab 后要做的启动任务，在主线程上一个接一个地执行，每个任务单独一条消息，不一次占住
 * 界面；clear 丢掉还没执行的任务。
 */
public class StartupTaskManager {

    private static StartupTaskManager sInstance;

    /**
     * Guarded by its own monitor: start fills it, runNext polls it and clear empties it.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();

    private final Handler handler = MelneTroApplication.getMainHandler();

    /**
     * Runs at most one job per message, so other messages can run between jobs. When poll returns
     * null it stops reposting, which ends the chain.
     */
    private final Runnable runNext = new Runnable() {
        @Override
        public void run() {
            Runnable task;
            synchronized (pendingTasks) {
                task = pendingTasks.poll();
            }
            if (task != null) {
                task.run();
                // Posting instead of looping lets the UI handle input between the red-dot setup
                // and the read-time sync.
                handler.post(this);
            }
        }
    };

    public static synchronized StartupTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new StartupTaskManager();
        }
        return sInstance;
    }

    /**
     * Drops only the singleton reference. Queued jobs and a posted runNext are left alone, so
     * clear stops them and release does not.
     */
    public static synchronized void release() {
        sInstance = null;
    }

    public void start() {
        synchronized (pendingTasks) {
            // 红点的默认状态
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    RedDotSetup.init();
                }
            });
            // 上传本地记下的阅读时长
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    ReadTimeSyncManager.sync();
                }
            });
        }
        // Calling start twice queues each job twice and posts runNext twice, and both chains drain
        // the same queue.
        handler.post(runNext);
    }

    public void clear() {
        synchronized (pendingTasks) {
            pendingTasks.clear();
        }
        // Removing the posted runNext also stops a chain waiting for its next turn, but a job
        // already running finishes.
        handler.removeCallbacks(runNext);
    }
}
