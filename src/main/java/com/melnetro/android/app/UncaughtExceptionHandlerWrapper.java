/*
 * Puts itself in front of whatever default uncaught-exception handler was installed before it.
 * When a thread dies, the exception first goes through wrapThrowable and is then handed on to that
 * earlier handler.
 */
package com.melnetro.android.app;

/**
 * 包装安装前的默认未捕获异常处理器：子类可先通过 {@link #wrapThrowable} 包装异常，
 * 再交给原处理器处理。
 */
public class UncaughtExceptionHandlerWrapper implements Thread.UncaughtExceptionHandler {
    /**
     * Holds the handler that was the default before install(). It is the target for every
     * forwarded exception.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * 把自己设为默认处理器，原处理器留作转交
     */
    public void install() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second install() would store this object as its own predecessor,
        // and uncaughtException would then call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Throwable wrapped = wrapThrowable(throwable);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, wrapped);
        }
    }

    /**
     * 交给原处理器前包装异常，默认原样返回
     */
    protected Throwable wrapThrowable(Throwable throwable) {
        return throwable;
    }
}
