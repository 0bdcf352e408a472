/*
 * Counts down whole seconds on a given Handler by reposting a single runnable every second and
 * reporting each step to one listener. One runnable is kept for the life of the instance, and its
 * counts and running flag persist across starts. A start during a countdown therefore only resets
 * the counts, and the chain already posted carries on. The runnable reads the listener and handler
 * fields on every step, and a cancel clears both.
 */
package com.mivatec.feature.player.timer;

import android.os.Handler;

import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

public class CountDownTimer {

    public static final String TAG = Utility.getStandardTagName("TimerManager");


    public interface CountDownListener {
        /**
         * 定时器计时
         *
         * @param countDownTime 计时剩余值
         * @param totalTime     计时总值
         */
        boolean onTick(int countDownTime, int totalTime);

        /**
         * 计时结束
         */
        void onFinish();

        /**
         * @param canceledImmediately 是否立即取消
         */
        void onCancel(boolean canceledImmediately);
    }

    private CountDownListener listener;

    private CountDownRunnable countDownRunnable = new CountDownRunnable();
    private Handler mHandler;
    /**
     * 开启定时器
     *
     * @param countDownTime 定时器时长
     * @param handler       用于定时器运行
     * @param listener      状态监听器
     */
    public void startCountDown(int countDownTime, Handler handler, CountDownListener listener) {
        LogUtils.d(TAG, "startTimeRunnable countDownTime:" + countDownTime + " mHandler:" + mHandler);
        this.listener = listener;
        this.mHandler = handler;
        // Resets both counts even while running; the pending runnable picks up the new values on
        // its next step, and no second chain is posted.
        countDownRunnable.setCountDown(countDownTime, countDownTime);
        if (!countDownRunnable.isRunning()) {
            countDownRunnable.setRunning(true);
            // The first step runs as soon as the handler reaches it, not a second later.
            mHandler.post(countDownRunnable);
        }
    }

    public boolean isCountingDown() {
        return countDownRunnable == null ? false : countDownRunnable.isRunning();
    }

    /**
     * 取消定时器
     *
     * @param listener 状态监听器，告知监听定时器取消
     */
    public void cancelCountDown(boolean canceledImmediately, CountDownListener listener) {
        LogUtils.d(TAG, "cancelTimeRunnable immediately:" + canceledImmediately + " mHandler:" + mHandler);
        this.listener = listener;
        // Callbacks are removed only when a handler is known, that is, after a start and before
        // any cancel.
        if (countDownRunnable != null && mHandler != null) {
            countDownRunnable.setRunning(false);
            mHandler.removeCallbacks(countDownRunnable);
        }
        if (this.listener != null) {
            this.listener.onCancel(canceledImmediately);
        }
        // With both cleared, the runnable has nothing to report to or repost on, and a later
        // cancel skips removeCallbacks.
        this.listener = null;
        mHandler = null;
    }

    private class CountDownRunnable implements Runnable {

        private int remaining;
        private int total;
        private boolean running;

        public void setCountDown(int remaining, int total){
            this.remaining = remaining;
            this.total = total;
        }

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            LogUtils.d(TAG, "CountDownTimerRunnable RUN!! countDownTime:" + remaining);
            // With a start of 3, the steps report 2, 1 and 0 a second apart, and the step a second
            // later reports 0 again, calls onFinish and clears running, so finishing takes about
            // three seconds; a start of 0 or less finishes on the first step.
            if (remaining > 0) {
                remaining--;

                if (listener != null) {
                    // The listener's boolean result is not used here.
                    listener.onTick(remaining, total);
                }

                if (mHandler != null) {
                    mHandler.postDelayed(this, 1000);
                }
            } else {
                if (listener != null) {
                    listener.onTick(0, total);
                }

                if (listener != null) {
                    listener.onFinish();
                }

                // Nothing is reposted in this branch, so the chain ends and isCountingDown returns
                // false.
                running = false;
            }
        }
    }
}
