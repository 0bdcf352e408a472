/*
 * Counts activities between start and stop to tell whether the app is in the foreground, and
 * records the resumed activity as BaseApplication's top activity. Started and stopped events
 * change mActivityCount, and onForegroundChanged is called only when the count crosses zero.
 * Subclasses override that hook to react to the switch.
 */
package com.melnetro.android.app;

import android.app.Activity;
import android.app.Application;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.LogUtils;

/**
 * Activity生命周期回调
 */
public class ActivityLifecycleCallbacks extends SimpleActivityLifecycleCallbacks {

    /**
     * ANDing with false keeps these debug logs off regardless of AppConfig.DEBUG.
     */
    private static final boolean DEBUG = AppConfig.DEBUG & false;
    private static final String TAG = "ActivityLifecycle";
    /**
     * Activities started but not yet stopped; it never goes below zero.
     */
    private int mActivityCount = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        int oldActivityCount = mActivityCount;
        ++mActivityCount;
        if (DEBUG) {
            LogUtils.i(TAG, "    onActivityStarted() current activity count = " + mActivityCount);
        }
        // Only the first start reports: 0→1 calls onForegroundChanged(true), while 1→2 calls
        // nothing.
        if (oldActivityCount == 0) {
            onForegroundChanged(isForeground());
        }
    }

    /**
     * 记录当前最顶部的Activity状态
     */
    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        Application app = activity.getApplication();
        if (app instanceof BaseApplication) {
            ((BaseApplication)app).setTopActivity(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        Application app = activity.getApplication();
        if (app instanceof BaseApplication) {
            Activity top = ((BaseApplication)app).getTopActivity();
            // The record is cleared only if the paused activity is the recorded top, so pausing
            // any other activity leaves it unchanged.
            if (top != null && top == activity) {
                ((BaseApplication)app).setTopActivity(null);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int oldActivityCount = mActivityCount;
        --mActivityCount;
        // A stop with no matching start keeps the count at 0 instead of going negative.
        if (mActivityCount < 0) {
            mActivityCount = 0;
        }
        if (DEBUG) {
            LogUtils.i(TAG, "    onActivityStopped() current activity count = " + mActivityCount);
        }
        // 1→0 reports false; a clamped 0→0 reports nothing, because the old count was already 0.
        if (oldActivityCount > 0 && mActivityCount == 0) {
            onForegroundChanged(isForeground());
        }
    }

    /**
     * 获取当前处于Started状态的Activity数量
     *
     * @return 返回当前Activity数量
     */
    public int getActivityCount() {
        return mActivityCount;
    }

    /**
     * 是否处于前台
     *
     * @return true为前台，false为后台
     * @see #onForegroundChanged 前后台切换等事件处理
     */
    public boolean isForeground() {
        return getActivityCount() > 0;
    }

    /**
     * 当应用程序切换前台后台时触发
     *
     * @param isFroeground 是否处于前台
     */
    protected void onForegroundChanged(boolean isFroeground) {
        if (DEBUG) {
            LogUtils.i(TAG, "    onForegroundChanged() isFroeground = " + isFroeground);
        }
    }

}
