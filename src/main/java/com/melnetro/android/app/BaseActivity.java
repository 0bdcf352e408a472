/*
 * Base activity that applies one-shot transition animations, drops back presses while not resumed,
 * can swallow a first back key-up to show an exit tip, lets a callback intercept key events,
 * reuses one toast, and owns a lazily created TaskScheduler that is stopped on destroy.
 * setNextPendingTransition stores a static request that the next BaseActivity copies into its own
 * fields in onCreate and then clears. The starting pair is applied in onAttachedToWindow and the
 * finishing pair in finish(), and each pair is reset after use so it runs once.
 */
package com.melnetro.android.app;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.bravadex.android.slide.SlideBackActivity;
import com.melnetro.android.AppConfig;
import com.melnetro.android.lib.R;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.task.TaskScheduler;
import com.melnetro.android.task.TaskService;
import com.melnetro.android.utils.Utility;

public class BaseActivity extends SlideBackActivity
        implements TaskService {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "BaseActivity";
    protected static final int INVALID_ANIM = -1;
    /**
     * Window in milliseconds: a second back key-up within 3000 ms of the tip goes through to
     * normal handling.
     */
    private static final long INTERVAL_BACK_KEY = 3000;

    /**
     * Static and shared by every instance, so one request is consumed by whichever BaseActivity
     * runs onCreate next.
     */
    private static int sNextEnterAnimWhenStarting = INVALID_ANIM;
    private static int sNextExitAnimWhenStarting = INVALID_ANIM;
    private static int sNextEnterAnimWhenFinishing = INVALID_ANIM;
    private static int sNextExitAnimWhenFinishing = INVALID_ANIM;

    /**
     * Per-instance animation ids; each pair is applied at most once and then reset to
     * INVALID_ANIM.
     */
    private int mEnterAnimWhenStarting = INVALID_ANIM;
    private int mExitAnimWhenStarting = INVALID_ANIM;
    private int mEnterAnimWhenFinishing = INVALID_ANIM;
    private int mExitAnimWhenFinishing = INVALID_ANIM;
    private boolean mHasDestroy = false;
    private SystemBarTintManager mSystemBarTintManager;
    /**
     * True only between onResume and onPause; onBackPressed ignores presses while it is false.
     */
    private boolean mStatusActive = false;
    /**
     * Starts at 0, so the first back key-up always counts as outside the interval and shows the
     * tip.
     */
    private long mLastBackKeyTime = 0;
    private boolean mShowBackExitAppTip = false;
    private TaskScheduler mTaskScheduler;
    /**
     * A single Toast is kept so repeated showToast calls replace its text instead of queuing new
     * toasts.
     */
    private Toast mToast;

    private ActivityKeyEventCallbacks mActivityKeyEventCallbacks;

    /** 用于表示是否需要设置WindowBrightness值，
     * 值为true表示需要设置，false表示不需要设置。
     */
    public static final String NEED_CHANGE_WINDOW_BRIGHTNESS = "need_change_window_brightness";
    public static final boolean DEFAULT_CHANGE_WINDOW_BRIGHTNESS = true;
    /**
     * Overwritten in onCreate from the launching intent's extra; when false, setBrightness does
     * nothing.
     */
    private boolean mNeedChangeWindowBrightness = DEFAULT_CHANGE_WINDOW_BRIGHTNESS;

    /**
     * 动画定义
     * @param enterAnimWhenStarting 开始跳转时需要设置的 enter 动画
     * @param exitAnimWhenStarting 开始跳转时需要设置的 exit 动画
     * @param enterAnimWhenFinishing 结束跳转时需要设置的 enter 动画
     * @param exitAnimWhenFinishing 结束跳转时需要设置的 exit 动画
     */
    public static void setNextPendingTransition(int enterAnimWhenStarting,
            int exitAnimWhenStarting, int enterAnimWhenFinishing, int exitAnimWhenFinishing) {
        // Zero is not INVALID_ANIM, so a pair of zeros still counts as a request to override the
        // transition.
        sNextEnterAnimWhenStarting = enterAnimWhenStarting;
        sNextExitAnimWhenStarting = exitAnimWhenStarting;
        sNextEnterAnimWhenFinishing = enterAnimWhenFinishing;
        sNextExitAnimWhenFinishing = exitAnimWhenFinishing;
    }

    /**
     * Sets this instance's pairs directly; the starting pair takes effect only if set before
     * onAttachedToWindow, and onCreate replaces a pair when a static request for that pair is
     * pending.
     */
    protected void setPendingTransition(int enterAnimWhenStarting, int exitAnimWhenStarting,
            int enterAnimWhenFinishing, int exitAnimWhenFinishing) {
        mEnterAnimWhenStarting = enterAnimWhenStarting;
        mExitAnimWhenStarting = exitAnimWhenStarting;
        mEnterAnimWhenFinishing = enterAnimWhenFinishing;
        mExitAnimWhenFinishing = exitAnimWhenFinishing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedChangeWindowBrightness();
        // A pair is copied only if at least one of its two ids is set, so a request with only
        // finishing animations leaves this instance's starting pair untouched.
        if (sNextEnterAnimWhenStarting != INVALID_ANIM ||
                sNextExitAnimWhenStarting != INVALID_ANIM) {
            mEnterAnimWhenStarting = sNextEnterAnimWhenStarting;
            mExitAnimWhenStarting = sNextExitAnimWhenStarting;
        }
        if (sNextEnterAnimWhenFinishing != INVALID_ANIM ||
                sNextExitAnimWhenFinishing != INVALID_ANIM) {
            mEnterAnimWhenFinishing = sNextEnterAnimWhenFinishing;
            mExitAnimWhenFinishing = sNextExitAnimWhenFinishing;
        }
        // Clearing the static request makes it one-shot: only the first activity created after
        // setNextPendingTransition picks it up.
        setNextPendingTransition(INVALID_ANIM, INVALID_ANIM, INVALID_ANIM, INVALID_ANIM);
    }

    private void setNeedChangeWindowBrightness() {
        Intent intent = getIntent();
        // Without an intent the field keeps its default of true.
        if (intent != null) {
            mNeedChangeWindowBrightness = intent.getBooleanExtra(
                    NEED_CHANGE_WINDOW_BRIGHTNESS, DEFAULT_CHANGE_WINDOW_BRIGHTNESS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStatusActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHasDestroy = true;
        // Tasks are stopped here, not quit; quit() has to be called on its own.
        stopTasks();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow finish() right away for the platform to use it
        // for this exit.
        if (mEnterAnimWhenFinishing != INVALID_ANIM ||
                mExitAnimWhenFinishing != INVALID_ANIM) {
            overridePendingTransition(mEnterAnimWhenFinishing, mExitAnimWhenFinishing);
            // Reset so that calling finish() again does not apply the animations a second time.
            mEnterAnimWhenFinishing = INVALID_ANIM;
            mExitAnimWhenFinishing = INVALID_ANIM;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses that arrive while the activity is paused are dropped.
        if (mStatusActive) {
            super.onBackPressed();
        }
    }

    @Override
    public void setSlideable(boolean enable) {
        super.setSlideable(enable);
    }

    public void setShowBackExitAppTip(boolean showBackExitAppTip) {
        mShowBackExitAppTip = showBackExitAppTip;
    }

    public SystemBarTintManager getSystemBarTintManager() {
        // Created on first call and cached for the rest of the activity's life.
        if (mSystemBarTintManager == null) {
            mSystemBarTintManager = SystemBarTintManager.newInstance(this);
        }
        return mSystemBarTintManager;
    }

    /**
     * 设置activity的背景颜色
     * @param color rgb类型或ARGB类型的int值,如 Color.BLACK
     */
    public void setWindowBackgroundColor(int color) {
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * 设置亮度，取值范围[0-1]，0.0 is black, 1.0 is full bright
     */
    public void setBrightness(float brightness){
        if (mNeedChangeWindowBrightness) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The window attributes are written only when the value actually changes, which avoids
            // redundant setAttributes calls.
            if (Float.compare(lp.screenBrightness, brightness) != 0) {
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
            }
        }
    }

    public void showToast(final String msg) {
        // Work goes through Utility.runOnUiThread; the toast is made once and later calls only
        // change its text.
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mToast == null) {
                        mToast = Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(msg);
                    }
                    // The toast is not shown while the activity is finishing, and any exception is
                    // printed and swallowed.
                    if (!isFinishing()) {
                        mToast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean hasDestroy() {
        return mHasDestroy;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The callback is asked first; if it returns true the event is consumed and the superclass
        // never sees it.
        if (mActivityKeyEventCallbacks != null && mActivityKeyEventCallbacks.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mActivityKeyEventCallbacks != null && mActivityKeyEventCallbacks.onKeyUp(keyCode, event)) {
            return true;
        } else if (mShowBackExitAppTip && keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastBackKeyTime > INTERVAL_BACK_KEY) {
                mLastBackKeyTime = currentTime;
                showToast(getString(R.string.app_exit));
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Always queued on the application's main Handler, even when called on the main thread.
     */
    public void post(Runnable runnable) {
        BaseApplication.getMainHandler().post(runnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The starting animation is applied once the window is attached and then cleared so it
        // runs only once.
        if (mEnterAnimWhenStarting != INVALID_ANIM ||
                mExitAnimWhenStarting != INVALID_ANIM) {
            overridePendingTransition(mEnterAnimWhenStarting, mExitAnimWhenStarting);
            mEnterAnimWhenStarting = INVALID_ANIM;
            mExitAnimWhenStarting = INVALID_ANIM;
        }
    }

    public void setActivityKeyEventCallbacks(ActivityKeyEventCallbacks callbacks) {
        mActivityKeyEventCallbacks = callbacks;
    }

    public static boolean isSupportedSystemBarTint() {
        return SystemBarTintManager.isSupportedSystemBarTint();
    }

    public TaskManager getTaskManager() {
        // The default name is built from the runtime class, so a subclass named MainActivity uses
        // "TaskManager_MainActivity" with autoQuit true.
        final String claName = getClass().getSimpleName();
        return getTaskManager("TaskManager_" + claName);
    }

    protected TaskManager getTaskManager(String mgrName) {
        return getTaskManager(mgrName, true);
    }

    @Override
    public TaskManager getTaskManager(String mgrName, boolean autoQuit) {
        // The scheduler exists only after the first getTaskManager call; before that,
        // isTaskRunning returns false and stopTasks and quit do nothing.
        if (mTaskScheduler == null) {
            mTaskScheduler = new TaskScheduler();
        }
        return mTaskScheduler.getTaskManager(mgrName, autoQuit);
    }

    @Override
    public boolean isTaskRunning() {
        return mTaskScheduler != null ? mTaskScheduler.isTaskRunning() : false;
    }

    @Override
    public void stopTasks() {
        if (mTaskScheduler != null) {
            mTaskScheduler.stopTasks();
        }
    }

    @Override
    public void quit() {
        if (mTaskScheduler != null){
            mTaskScheduler.quit();
        }
    }
}
