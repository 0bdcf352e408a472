/*
 * Runs a queue of Task steps one after another and passes each step's return value to the next as
 * its input. execute polls the first task and posts it to the main-thread handler, or to a
 * HandlerThread started on first need. Once a task returns, runTask stores its result and
 * schedules the following task, so only one task runs at a time. When the queue empties, the
 * stored result is cleared, and with autoQuit the worker thread quits.
 */
package com.melnetro.android.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.LinkedList;

/**
 * 顺序执行一串任务：每个任务按其 {@link Task.RunningStatus} 在工作线程或主线程执行，
 * 并得到上一个任务的结果。autoQuit 为 true 时，任务执行完后工作线程退出，再次使用时重新创建。
 */
public class TaskManager {
    private final String mName;
    private final boolean mAutoQuit;
    private final LinkedList<Task> mTasks = new LinkedList<Task>();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    /**
     * Cleared when the queue empties, so the first task of a later execute gets null.
     */
    private Object mLastResult;
    private boolean mRunning;

    public TaskManager(String name) {
        this(name, true);
    }

    public TaskManager(String name, boolean autoQuit) {
        mName = name;
        mAutoQuit = autoQuit;
    }

    public String getName() {
        return mName;
    }

    public synchronized TaskManager next(Task task) {
        mTasks.add(task);
        return this;
    }

    /**
     * 开始执行已加入的任务；已在执行时，新加入的任务排在后面依次执行
     */
    public synchronized void execute() {
        // While a chain runs, runTask picks up newly added tasks itself; scheduling here as well
        // would start a second task concurrently.
        if (!mRunning) {
            scheduleNext();
        }
    }

    /**
     * 移除尚未开始的任务，正在执行的任务不受影响
     */
    public synchronized void removeTasks() {
        mTasks.clear();
    }

    public synchronized boolean isFinished() {
        return !mRunning && mTasks.isEmpty();
    }

    public synchronized void quit() {
        mTasks.clear();
        mUiHandler.removeCallbacksAndMessages(null);
        quitWorkThread();
        mRunning = false;
        mLastResult = null;
    }

    private synchronized void scheduleNext() {
        final Task task = mTasks.poll();
        if (task == null) {
            mRunning = false;
            mLastResult = null;
            if (mAutoQuit) {
                quitWorkThread();
            }
            return;
        }
        mRunning = true;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        };
        if (task.getRunningStatus() == Task.RunningStatus.UI_THREAD) {
            mUiHandler.post(runnable);
        } else {
            getWorkHandler().post(runnable);
        }
    }

    @SuppressWarnings("unchecked")
    private void runTask(Task task) {
        Object input;
        synchronized (this) {
            input = mLastResult;
        }
        // onExecute runs outside the lock, so next, removeTasks and quit are not blocked during a
        // long task.
        Object result = task.onExecute(this, input);
        synchronized (this) {
            mLastResult = result;
            scheduleNext();
        }
    }

    private Handler getWorkHandler() {
        if (mWorkHandler == null) {
            // Named after the manager and created again after an automatic quit.
            mWorkThread = new HandlerThread("TaskManager_" + mName);
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }
        return mWorkHandler;
    }

    private void quitWorkThread() {
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkThread = null;
            mWorkHandler = null;
        }
    }
}
