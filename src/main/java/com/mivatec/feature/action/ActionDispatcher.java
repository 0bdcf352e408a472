/*
 * Runs one config fetch on its own background-priority thread. Handlers are registered first, then
 * start() makes ActionExecutor fetch the response and route it to them. The optional completion
 * task is posted to the main thread's Handler afterwards. setOnFinished and addHandler have to be
 * called before start(), because run reads the completion task and the handler list without any
 * locking.
 */
package com.mivatec.feature.action;

import android.os.Handler;

import com.mivatec.feature.action.handler.DurationConfigHandler;
import com.mivatec.feature.action.handler.FootprintConfigHandler;
import com.mivatec.feature.action.handler.TipsActionHandler;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.utils.Utility;

/**
 * @功能:处理返回数据的分发
 */
public class ActionDispatcher extends Thread {

    private ActionExecutor actionExecutor;
    private Runnable completionTask;
    private Handler mainHandler;
    private boolean running;

    public ActionDispatcher() {
        this.actionExecutor = new ActionExecutor();
        this.completionTask = null;
        this.running = false;
        this.mainHandler = MelneTroApplication.getMainHandler();
        setName(Utility.getStandardThreadName("ActionDispatcher"));
    }

    @Override
    public void run() {
        this.running = true;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        actionExecutor.execute();
        if (this.completionTask != null) {
            // Posted even with no network or a failed request, since execute returns normally in
            // those cases.
            this.mainHandler.post(completionTask);
        }
        this.running = false;
    }

    /**
     * 所有处理器执行完后在主线程运行（取不到数据时也运行）
     */
    public void setOnFinished(Runnable task) {
        this.completionTask = task;
    }

    public void addHandler(ActionHandler handler) {
        if (handler != null) {
            actionExecutor.addHandler(handler);
        }
    }

    public void registerDefaultHandlers() {

        addHandler(new DurationConfigHandler());
        addHandler(new FootprintConfigHandler());
        addHandler(new TipsActionHandler());
    }
}
