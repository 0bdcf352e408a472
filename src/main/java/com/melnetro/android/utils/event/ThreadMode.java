package com.melnetro.android.utils.event;

/**
 * 事件订阅方法执行的线程
 * <p>
 * {@link #PostThread} 事件分发与订阅者执行在同一个线程中
 * {@link #MainThread} 在主线程中执行
 * {@link #BackgroundThread} 在子线程中执行
 * {@link #Async} 异步执行
 */
public enum ThreadMode {
    PostThread,
    /**
     * PostThread adds no thread switch, so a slow subscriber delays the poster.
     */
    MainThread,
    BackgroundThread,
    Async
}
