/*
 * Application base that, in onCreate, stores the application context and itself in static fields
 * and records whether the current process is the main one. Static helpers then expose the context,
 * the instance, a main-thread Handler and runOnUiThread to the rest of the app. getAppContext
 * throws until onCreate has run, which is why apps must extend this class.
 */
package com.melnetro.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.multidex.MultiDexApplication;
import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.AppServiceManager;

import java.util.Collections;
import java.util.List;

/**
 * 对应用的全局Application进行统一管理，应用中所有的Application均从这个类中继承
 */
public class BaseApplication extends MultiDexApplication {
    private static final String TAG = "BaseApplication";

    /**
     * Static fields are filled in onCreate and read through the static getters.
     */
    private static BaseApplication sApp;
    private static Handler sMainHandler;
    private static Context mAppContext = null;
    private static boolean sIsMainProcess = true;
    /**
     * Holds only what setTopActivity was last given; nothing here clears it when that activity
     * ends.
     */
    private Activity mTopActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context must be set first, because checkIsMainProcess calls getAppContext, which
        // throws while it is null.
        setAppContext(getApplicationContext());
        sApp = this;
        sIsMainProcess = checkIsMainProcess();
    }

    public void setTopActivity(Activity activity) {
        mTopActivity = activity;
    }

    // 返回通过setTopActivity记录的栈顶Activity
    public Activity getTopActivity() {
        return mTopActivity;
    }

    public static Context getAppContext() {
        if (mAppContext == null) {
            throw new IllegalStateException("Your application must be extends BaseApplication class, do you forget it?");
        }
        return mAppContext;
    }

    public static BaseApplication getApplication() {
        return sApp;
    }

    public static Handler getMainHandler() {
        // Created on first use under the class lock and bound to the main Looper, so posted work
        // runs on the UI thread.
        if (sMainHandler == null) {
            synchronized (BaseApplication.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }

    public static void runOnUiThread(Runnable task) {
        // On the main thread the task runs at once; from any other thread it is posted and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    private static void setAppContext(Context context) {
        mAppContext = context;
        // The same context is also passed on to NativeContext.
        NativeContext.setAppContext(context);
    }

    /**
     * 检测当前进程是否是主进程
     */
    public static boolean isMainProcess() {
        return sIsMainProcess;
    }

    /**
     * 检测当前进程是否是主进程
     */
    private boolean checkIsMainProcess() {
        boolean ret = true;
        String procName = getCurProcessName(getAppContext());

        if (AppConfig.DEBUG) {
            Log.d(TAG, "BaseApplication.onCreate(), process name = " + procName);
        }

        // The process counts as main unless a name was found and differs from
        // applicationInfo.processName; for example "app:remote" against "app" gives false, and a
        // lookup that finds nothing gives true.
        if (null != procName && !TextUtils.equals(procName, getApplicationInfo().processName)) {
            ret = false;
            if (AppConfig.DEBUG) {
                Log.d(TAG, "BaseApplication.onCreate(), process { " + procName + " } is NOT main process");
            }
        } else {
            if (AppConfig.DEBUG) {
                Log.d(TAG, "BaseApplication.onCreate(), process { " + procName + " } is main process");
            }
        }
        return ret;
    }

    /**
     * 返回进程名称
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Finds the entry whose pid matches this process; null if none does.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Returns an empty list by default; subclasses override it to supply service creators.
     */
    public List<AppServiceManager.Creator<?>> getAppServices() {
        return Collections.emptyList();
    }
}
