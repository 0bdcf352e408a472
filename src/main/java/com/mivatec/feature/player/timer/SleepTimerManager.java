/*
 * Process-wide sleep timer that owns one CountDownTimer, driven by the application's main Handler,
 * and passes itself as that timer's listener. Each tick, finish and cancel is forwarded to every
 * registered listener over a copy of the list, so a listener may add or remove listeners while it
 * is being called. When the countdown ends, it pauses music if any is playing. release cancels and
 * drops the instance, so the next getInstance builds a fresh one.
 */
package com.mivatec.feature.player.timer;

import android.os.Handler;

import com.lzx.musiclibrary.manager.MusicManager;
import com.melnetro.android.app.MelneTroApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠定时器管理类
 */
public class SleepTimerManager implements CountDownTimer.CountDownListener {

    /**
     * Guarded by its own lock in add and remove; clearListeners does not take it, and the dispatch
     * loops iterate over a copy taken under it.
     */
    private final List<CountDownTimer.CountDownListener> listeners = new ArrayList<>();
    private CountDownTimer countDownTimer = new CountDownTimer();

    private static SleepTimerManager instance;
    public static synchronized SleepTimerManager getInstance() {
        if (instance == null) {
            instance = new SleepTimerManager();
        }
        return instance;
    }

    private SleepTimerManager() {

    }

    public void addListener(CountDownTimer.CountDownListener listener) {
        synchronized(listeners) {
            // Null and already registered listeners are skipped, so each listener is called at
            // most once per event.
            if (listener != null && !listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public void removeListener(CountDownTimer.CountDownListener listener) {
        synchronized(listeners) {
            if (listener != null && this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }
        }
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    private List<CountDownTimer.CountDownListener> snapshotListeners() {
        synchronized(listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * 开始倒计时
     * @param countDownTime 倒计时时间，单位秒
     */
    public void startCountDown(int countDownTime) {
        // countDownTime is in seconds because CountDownTimer steps once every 1000 ms; for
        // example, 30 minutes is 1800.
        Handler handler = MelneTroApplication.getMainHandler();
        countDownTimer.startCountDown(countDownTime, handler, this);
    }

    public boolean isRunning(){
        return countDownTimer.isCountingDown();
    }

    /**
     * 取消倒计时
     */
    public void cancel() {
        // Passes itself as the listener, so the cancel reaches every registered listener as
        // onCancel(true).
        countDownTimer.cancelCountDown(true, this);
    }

    @Override public void onFinish() {
        // Playback is paused before any listener is notified.
        if(MusicManager.isPlaying()) {
            MusicManager.get().pauseMusic();
        }
        for (CountDownTimer.CountDownListener listener : snapshotListeners()) {
            listener.onFinish();
        }
    }

    @Override public void onCancel(boolean canceledImmediately) {
        for (CountDownTimer.CountDownListener listener : snapshotListeners()) {
            listener.onCancel(canceledImmediately);
        }
    }

    @Override public boolean onTick(int countDownTime, int totalTime) {
        for (CountDownTimer.CountDownListener listener : snapshotListeners()) {
            listener.onTick(countDownTime, totalTime);
        }
        // Always returns false; the listeners' results are not combined.
        return false;
    }

    public static void release() {
        if (instance != null) {
            // Cancels first, so listeners still registered get onCancel(true) before the list is
            // cleared.
            instance.cancel();
            instance.clearListeners();
        }
        instance = null;
    }

}
