package com.melnetro.android.task;

/**
 * 任务链中的一步：在工作线程或主线程执行，输入为上一步的结果，返回值交给下一步
 *
 * @param <I> 上一步结果的类型
 * @param <O> 本步结果的类型
 */
public abstract class Task<I, O> {

    /**
     * 任务执行所在的线程
     */
    public enum RunningStatus {
        WORK_THREAD,
        UI_THREAD
    }

    private final RunningStatus mRunningStatus;

    public Task(RunningStatus runningStatus) {
        mRunningStatus = runningStatus;
    }

    public RunningStatus getRunningStatus() {
        return mRunningStatus;
    }

    /**
     * @param taskManager 执行本任务的管理器
     * @param input       上一步的结果，第一步为 null
     * @return 交给下一步的结果
     */
    public abstract O onExecute(TaskManager taskManager, I input);
}
