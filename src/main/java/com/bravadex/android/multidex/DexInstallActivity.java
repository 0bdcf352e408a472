/*
 * Shows a screen while secondary dex files are installed on a worker thread, then ends the whole
 * process. onCreate starts run() on a new thread, which calls MultiDex.install and posts messages
 * to a main-looper Handler. handleMessage calls onInterpolationChanged every 10 ms, and on finish
 * deletes the temp file that MultiDexHelper polls for, then closes the screen. onDestroy schedules
 * System.exit one second later. Subclasses can set a view in onSetContentView and animate it with
 * onInterpolationChanged.
 */
package com.bravadex.android.multidex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Toast;

/**
 * 安装 Dex 的 Activity。
 */
public class DexInstallActivity extends Activity implements Handler.Callback, Runnable {

    /**
     * Substring searched for in a failure message; only failures whose message contains it show
     * the toast.
     */
    private static final String ERROR_EXCEPTION = "code_cache";

    private static final int MSG_PROGRESS = 101;
    private static final int MSG_FAIL = 102;
    private static final int MSG_FINISH = 103;
    private static final int MSG_EXIT = 200;

    private Handler mUIHandler;
    /**
     * Set by finish(); stops the progress loop from rescheduling itself.
     */
    private boolean mFinished;
    /**
     * Uptime when the worker started; the progress curve is measured from it.
     */
    private long mBeginTime;
    /**
     * True once a non-zero layout id or non-null view is set; enables the minimum display time in
     * run().
     */
    private boolean mHasContentView;

    /**
     * Factor 3 gives 1 - (1 - t)^6, so progress rises fast and flattens near 1.
     */
    private final Interpolator mInterpolator = new DecelerateInterpolator(3.0f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MultiDexConfig.DEBUG) {
            Log.d(MultiDexConfig.TAG, "    DexInstallActivity.onCreate() ======");
        }
        // Bound to the main looper so messages posted by the worker thread run on the UI thread.
        mUIHandler = new Handler(Looper.getMainLooper(), this);

        overridePendingTransition(0, 0);
        onSetContentView();
        doInstallDexAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MultiDexConfig.DEBUG) {
            Log.d(MultiDexConfig.TAG, "    DexInstallActivity.onDestroy() ======");
        }
        // Posted after destruction; handleMessage then exits the whole process one second later.
        mUIHandler.sendMessageDelayed(Message.obtain(mUIHandler, MSG_EXIT), 1000);
    }

    /**
     * Hook for subclasses to call setContentView; when empty, no view is set and run() adds no
     * minimum delay.
     */
    protected void onSetContentView() {
    }

    /**
     * 在工作线程中执行 Dex 安装，避免 UI 线程阻塞。
     */
    private void doInstallDexAsync() {
        mBeginTime = SystemClock.uptimeMillis();
        new Thread(this, "WORK").start();
        if (MultiDexConfig.DEBUG) {
            Log.d(MultiDexConfig.TAG, "    DexInstallActivity begin to install dex...");
        }
    }

    /**
     * 动画的进度。
     *
     * @param interpolation [0.0f, 1.0f]
     */
    protected void onInterpolationChanged(float interpolation) {
        if (MultiDexConfig.DEBUG) {
            Log.d(MultiDexConfig.TAG, "    DexInstallActivity.onInterpolationChanged(), interpolation = " + interpolation);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        mHasContentView = layoutResId != 0;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mHasContentView = view != null;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                long nowTime = SystemClock.uptimeMillis();
                final float maxTime = 6000.0f;
                // Elapsed time over 6 s, capped at 0.99; e.g. 3000 ms gives 0.5, which the
                // interpolator maps to 1 - 0.5^6 ≈ 0.984.
                float timeApproaching = Math.min(0.99f, (nowTime - mBeginTime) / maxTime);
                float progress = mInterpolator.getInterpolation(timeApproaching);
                onInterpolationChanged(progress);
                // Reschedules itself every 10 ms until finish() sets mFinished.
                if (!mFinished) {
                    mUIHandler.sendMessageDelayed(Message.obtain(mUIHandler, MSG_PROGRESS), 10);
                }
                break;
            case MSG_FINISH:
                // Deleting the temp file ends the polling loop in
                // MultiDexHelper.installDexIfNeeded.
                MultiDexHelper.deleteMultiDexTempFile(this);
                finish();
                overridePendingTransition(0, 0);
                if (MultiDexConfig.DEBUG) {
                    Log.d(MultiDexConfig.TAG, "    DexInstallActivity finish installing dex...");
                }
                break;
            case MSG_FAIL:
                Toast.makeText(this, R.string.multidex_install_failed_toast, Toast.LENGTH_LONG).show();
                break;
            case MSG_EXIT:
                System.exit(0);
                break;
        }
        // Every message, known or not, is reported as handled.
        return true;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        // Starts the progress loop on the UI thread before the install begins.
        mUIHandler.obtainMessage(MSG_PROGRESS).sendToTarget();
        try {
            long start = System.currentTimeMillis();
            MultiDex.install(this);
            long end = System.currentTimeMillis();
            long time = end - start;
            if (MultiDexConfig.DEBUG) {
                Log.d(MultiDexConfig.TAG, "    DexInstallActivity dex process install, time = " + time + " ms");
            }
            // With a view shown and an install under 500 ms, waits 1500 ms plus the install time;
            // e.g. a 200 ms install sleeps 1700 ms before finishing.
            if (mHasContentView && time < 500) {
                sleep(1500 + time);
            }
            mUIHandler.obtainMessage(MSG_FINISH).sendToTarget();
        } catch (Exception e) {
            if (MultiDexConfig.DEBUG) {
                e.printStackTrace();
                Log.e(MultiDexConfig.TAG, "    DexInstallActivity dex process install fail, msg = " + e.getMessage());
            }
            // Toast only when the message mentions ERROR_EXCEPTION; other failures finish without
            // notice.
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains(ERROR_EXCEPTION)) {
                mUIHandler.obtainMessage(MSG_FAIL, e).sendToTarget();
            }
            // Every failure still finishes, after 2 s, which leaves time for any toast.
            mUIHandler.sendMessageDelayed(Message.obtain(mUIHandler, MSG_FINISH), 2000);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so the next progress tick stops the loop.
        mFinished = true;
    }

    @Override
    public void onBackPressed() {
    }

    private static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
