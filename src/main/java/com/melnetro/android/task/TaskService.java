/*
 * Contract for named task managers that can be checked, stopped and quit together.
 */
package com.melnetro.android.task;

/**
 * 提供按名字获取任务管理器、查询和停止任务的能力
 */
public interface TaskService {
    TaskManager getTaskManager(String name, boolean autoQuit);

    boolean isTaskRunning();

    void stopTasks();

    void quit();
}
