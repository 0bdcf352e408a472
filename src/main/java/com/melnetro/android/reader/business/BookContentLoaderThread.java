/*
 * A background thread that loads the current chapter through the parser, converts the book's
 * chapter data and tells the listener on the UI thread. On a first open it then downloads the
 * whole catalog. The current chapter is fetched and shown before the catalog download starts, so
 * the page can appear without waiting for the catalog. Set the listener before start() so that the
 * callbacks find it.
 */
package com.melnetro.android.reader.business;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melnetro.android.AppConfig;
import com.melnetro.android.reader.business.parser.BookContentParserBase;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

/**
 * 请求详情页需要的数据收益线程
 * 1、getCurrentInfo下载当前章节并刷新界面；
 * 2、getAllCatalog下载该书的所有目录章节信息
 */
public class BookContentLoaderThread extends Thread {
    private static final String TAG = "BookContentLoaderThread";
    private static final boolean DEBUG = AppConfig.DEBUG;

    private Context mContext;
    private BookInfo mBookInfo;
    private final BookContentParserBase mBookContentParserBase;

    private OnBookContentLoaderListener mListener;
    /**
     * When true, run() also fetches the full catalog after the page refresh.
     */
    private boolean mFirstOpen = false;

    /**
     * 加载当前页数据
     */
    public BookContentLoaderThread(@NonNull Context context, BookContentParserBase bookContentParserBase, boolean firstOpen,
            BookInfo bookInfo) {
        mContext = context;
        mBookContentParserBase = bookContentParserBase;
        mFirstOpen = firstOpen;
        mBookInfo = bookInfo;
    }

    @Override
    public void run() {
        // With no parser, nothing is loaded and failure is reported directly on this worker
        // thread.
        if (mBookContentParserBase != null) {
            mBookContentParserBase.getCurrentInfo(mContext);
            if(DEBUG){
                LogUtils.d(TAG, "===refreshPageView start===");
            }
            refreshPageView();
            if(DEBUG){
                LogUtils.d(TAG, "===refreshPageView end===");
            }

            if (mFirstOpen) {
                if(DEBUG){
                    LogUtils.d(TAG, "===download catalog start===");
                }
                mBookContentParserBase.getAllCatalog();
                if(DEBUG){
                    LogUtils.d(TAG, "===download catalog end===");
                }
            }
        } else {
            notifyLoadFailed();
        }
    }

    private void notifyLoadFailed() {
        if (mListener != null) {
            mListener.onLoadFailed();
        }
    }

    /**
     * Converts chapter info on the worker thread, then posts the completion and load-end
     * callbacks, in that order, to the UI thread.
     */
    private void refreshPageView() {
        mBookInfo.convertBookChapterInfo();
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.loadBookContentInfoCompleted();
                }
                // Checked again before the second callback because the listener may have been
                // replaced in between.
                if (mListener != null) {
                    mListener.onLoadEnd();
                }
            }
        });
    }

    public void setBookContentLoaderListener(OnBookContentLoaderListener listener) {
        mListener = listener;
    }

}
