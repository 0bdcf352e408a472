/*
 * Rejects taps that follow the previous one within the double-tap timeout. It does so either
 * across the whole app through one static timestamp, or per view through a timestamp stored as a
 * tag on the view.
 */
package com.melnetro.android.utils;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewConfiguration;

import com.melnetro.android.lib.R;

/**
 * <p>防止重复点击</p>
 */
public class OnSingleTapUtils {
    /** 点击的最小间隔 */
    private static final long MIN_CLICK_INTERVAL = ViewConfiguration.getDoubleTapTimeout();
    /** 记录上一次点击的时间 */
    private static long sLastClickTime;

    /**
     * 判断是否可点击，适用于全局点击
     * 
     * @return true：可点击；false：不可点击
     */
    public static boolean isSingleTap() {
        long time = SystemClock.uptimeMillis();
        long timeD = time - sLastClickTime;
        // The time is stored even when the tap is rejected. So with a 300 ms timeout, taps every
        // 200 ms keep failing until a gap longer than 300 ms occurs.
        sLastClickTime = time;
        return timeD > MIN_CLICK_INTERVAL;
    }

    /**
     * 判断是否可点击，适用于特定控件点击
     * 
     * @param view 需要点击的控件
     * @return true：可点击；false：不可点击
     */
    public static boolean isSingleTap(@NonNull View view) {
        long time = SystemClock.uptimeMillis();
        long timeD;
        long lastClickTime = 0L;
        int key = R.id.tag_single_click;
        Object tag = view.getTag(key);
        // With no Long tag yet, the last click counts as time 0, so a view's first tap passes.
        if (tag instanceof Long) {
            lastClickTime = (Long) tag;
        }
        timeD = time - lastClickTime;
        lastClickTime = time;
        view.setTag(key, lastClickTime);
        return timeD > MIN_CLICK_INTERVAL;
    }

}
