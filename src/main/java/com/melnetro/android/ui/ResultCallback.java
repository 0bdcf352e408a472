package com.melnetro.android.ui;

import android.support.annotation.UiThread;

/**
 * 通用的回调接口
 */

public interface ResultCallback<T> {

    /**
     * 方法在主线程进行回调
     */
    @UiThread
    void onResult(int what, String message, T data);
}
