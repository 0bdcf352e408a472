/*
 * Builds the dispatcher used for startup work by registering the default handlers and then the
 * popup manager's singleton as one more handler.
 */
package com.melnetro.android.features.startup;

import com.melnetro.android.features.popup.PopupManager;
import com.mivatec.feature.action.ActionDispatcher;

/**
 * 主界面启动后延迟执行的任务：向服务器取一次启动配置（时长、足迹、提示、弹窗），交给各处理器；弹窗先存在
 * PopupManager 里，由主界面在合适的时候显示。
 */
public class DelayedTaskRunner extends ActionDispatcher {

    /**
     * Defaults go in first and the popup handler after them.
     */
    public void addTasks() {
        registerDefaultHandlers();
        addHandler(PopupManager.getInstance());
    }
}
