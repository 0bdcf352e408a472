/*
 * Process-wide reader flags are kept in volatile statics, so a write on one thread is visible to
 * reads on others. The pause time comes from elapsedRealtime, which keeps counting through deep
 * sleep.
 */
package com.melnetro.android.app;

import android.os.SystemClock;

/**
 * 阅读器页面的状态：是否打开、最近一次离开前台的时间
 */
public class ReaderState {
    private static volatile boolean sReaderOpen;
    private static volatile long sLastPauseTime;

    public static void setReaderOpen(boolean open) {
        sReaderOpen = open;
    }

    public static boolean isReaderOpen() {
        return sReaderOpen;
    }

    public static void onReaderPause() {
        sLastPauseTime = SystemClock.elapsedRealtime();
    }

    /**
     * 最近一次阅读器 onPause 的时间（elapsedRealtime），未暂停过为 0
     */
    public static long getLastPauseTime() {
        return sLastPauseTime;
    }
}
