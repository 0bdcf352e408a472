/*
 * Base for share cards. Each subclass inflates its own layout and supplies parseData,
 * onDataLoaded, the view to share and its text. Callers must call setPrepareListener before
 * loadData, because loadData and the subclass callbacks call the listener without a null check.
 * loadData reports start, then uses a two-step TaskManager chain: parseData runs on a worker
 * thread and its result goes to onDataLoaded on the UI thread.
 */
package com.mivatec.feature.share.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

public abstract class ShareBaseView extends RelativeLayout {

    protected PrepareListener prepareListener;

    public ShareBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrepareListener(PrepareListener listener) {
        this.prepareListener = listener;
    }


    /**
     * Receives the load lifecycle of a card: start, then either an error or finish.
     */
    public interface PrepareListener {

        void onLoadStart();

        /**
         * @param errorCode 获取失败类型
         */
        void onLoadError(int errorCode);

        void onLoadFinish();

    }

    public void loadData(final Intent intent) {
        prepareListener.onLoadStart();
        new TaskManager("Share Custom Base View load data")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object obj) {
                        // The value returned here is what the UI-thread step receives as obj.
                        return parseData(intent);
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object obj) {
                        onDataLoaded(obj);
                        return null;
                    }
                }).execute();
    }

    /**
     * 加载数据, 不在主线程执行
     */
    protected abstract Object parseData(Intent bookListShareView);

    /**
     * Runs on the UI thread with parseData's result; the subclasses report onLoadFinish or
     * onLoadError to prepareListener from here.
     */
    protected abstract void onDataLoaded(Object data);

    /**
     * @return share content view
     */
    public abstract View getShareView();

    public abstract String getShareContent();

}
