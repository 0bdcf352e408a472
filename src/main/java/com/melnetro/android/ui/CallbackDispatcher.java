/*
 * Delivers a ResultCallback result on the main thread by posting it to the application's main
 * handler, with fixed what codes: 1 for success and 3 for cancel.
 */
package com.melnetro.android.ui;

import com.melnetro.android.app.BaseApplication;

public class CallbackDispatcher {

    public static <T> void notifySuccess(final ResultCallback<T> callback, final String message, final T data) {
        dispatch(callback, 1, message, data);
    }

    public static <T> void onCancel(final ResultCallback<T> callback, final String message, final T data) {
        dispatch(callback, 3, message, data);
    }

    /**
     * A null callback is dropped without posting; otherwise onResult runs later on the main
     * thread, not before this method returns.
     */
    public static <T> void dispatch(final ResultCallback<T> callback, final int what, final String message, final T data) {
        if (callback != null) {
            BaseApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(what, message, data);
                }
            });
        }
    }
}
