/*
 * Keeps one TaskManager per name, shared by every caller asking for that name, and checks or shuts
 * them all down together; each method locks on this scheduler.
 */
package com.melnetro.android.task;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字管理一组 {@link TaskManager}，供页面统一停止和退出
 */
public class TaskScheduler implements TaskService {
    private final Map<String, TaskManager> mTaskManagers = new HashMap<String, TaskManager>();

    @Override
    public synchronized TaskManager getTaskManager(String name, boolean autoQuit) {
        // autoQuit counts only when the name is new; later calls get the existing manager whatever
        // flag they pass.
        TaskManager taskManager = mTaskManagers.get(name);
        if (taskManager == null) {
            taskManager = new TaskManager(name, autoQuit);
            mTaskManagers.put(name, taskManager);
        }
        return taskManager;
    }

    @Override
    public synchronized boolean isTaskRunning() {
        for (TaskManager taskManager : mTaskManagers.values()) {
            if (!taskManager.isFinished()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void stopTasks() {
        for (TaskManager taskManager : mTaskManagers.values()) {
            taskManager.removeTasks();
        }
    }

    @Override
    public synchronized void quit() {
        for (TaskManager taskManager : mTaskManagers.values()) {
            taskManager.quit();
        }
        // Emptying the map means a later lookup builds a fresh manager instead of returning a quit
        // one.
        mTaskManagers.clear();
    }
}
