/*
 * Process-wide holder for the id of the book open in the reader. setOpenBookId sets it and destroy
 * sets it back to null.
 */
package com.melnetro.android.reader.business;

/**
 * 阅读器的运行状态：当前打开的书籍。阅读器关闭时清空。
 */
public class ReaderStateManager {

    private static ReaderStateManager sInstance;

    private volatile String mOpenBookId;

    /**
     * Creates the single instance on first call. It is synchronized so that concurrent first calls
     * share one object.
     */
    public static synchronized ReaderStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReaderStateManager();
        }
        return sInstance;
    }

    void setOpenBookId(String bookId) {
        mOpenBookId = bookId;
    }

    public void destroy() {
        mOpenBookId = null;
    }
}
