/*
 * Runs search tasks on one shared, bounded thread pool. The pool keeps cpuCount + 1 core threads,
 * grows to cpuCount * 2 + 1, lets extra threads end after 1 second idle and holds at most one
 * waiting task. When every thread is busy and that slot is taken, the waiting task is discarded in
 * favour of the newest one, and the discarded task's listener is never called.
 */
package com.melnetro.android.features.search;

import android.util.Log;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.Utility;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchTaskManager {
    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 5 core threads and at most 9.
     */
    private static final int corePoolSize = cpuCount + 1;
    private static final int maxPoolSize = cpuCount * 2 + 1;

    /**
     * Capacity 1: extra threads are created only once a task is already waiting.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(1);

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            String threadName = "QueryTask #" + threadCounter.getAndIncrement();
            if (DEBUG) {
                Log.d("SearchTaskManager", "new thread: " + threadName);
            }

            return Utility.newThread(runnable, threadName);
        }
    };

    public static void execute(SearchSource.SearchQuery query, SearchTask.ResultListener listener) {
        THREAD_POOL_EXECUTOR.execute(new SearchTask(query, listener));
    }

    /**
     * Declared after workQueue and threadFactory because static fields initialize in textual
     * order; placed earlier, both would still be null here.
     */
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1, TimeUnit.SECONDS,
            workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy() {
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            super.rejectedExecution(runnable, executor);

            if (DEBUG) {
                Log.w("SearchTaskManager", "rejected task: " + runnable);
            }
        }
    });
}
