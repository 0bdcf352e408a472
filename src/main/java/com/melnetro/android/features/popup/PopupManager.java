/*
 * dispatch stores the "popup" action data, and a later dispatch replaces data that has not been
 * shown. showIfNeeded takes and clears the stored data under the lock. It then passes the data to
 * a PopupActionHandler built for the given activity. Data taken while the activity is null or
 * finishing is dropped.
 */
package com.melnetro.android.features.popup;

import android.app.Activity;

import com.mivatec.feature.action.ActionHandler;
import com.mivatec.feature.action.handler.PopupActionHandler;

/**
 * 启动配置里的弹窗（"popup"）：取到后先存着，主界面下次可以弹窗时（延迟任务完成、回到前台、切换 tab）
 * 显示一次。
 */
public class PopupManager implements ActionHandler {

    private static PopupManager sInstance;

    private Object pendingPopups;

    public static synchronized PopupManager getInstance() {
        if (sInstance == null) {
            sInstance = new PopupManager();
        }
        return sInstance;
    }

    public static synchronized void release() {
        sInstance = null;
    }

    @Override
    public String getAction() {
        return "popup";
    }

    @Override
    public synchronized void dispatch(String action, Object actionData) {
        pendingPopups = actionData;
    }

    /**
     * 有还没显示的弹窗时在 activity 上显示，每份弹窗只显示一次。
     */
    public void showIfNeeded(Activity activity) {
        Object popups;
        synchronized (this) {
            // Taking and clearing under one lock means two callers cannot both show the same data.
            popups = pendingPopups;
            pendingPopups = null;
        }
        if (popups != null && activity != null && !activity.isFinishing()) {
            PopupActionHandler handler = new PopupActionHandler(activity);
            handler.dispatch(handler.getAction(), popups);
        }
    }
}
