/*
 * Wraps BookReadStateDb behind a lazily created singleton and manages each book's read state:
 * accumulated read time, the ids of read chapters, and the finished mark with its time.
 * getOrCreateBookState gives the stored state, or a new in-memory one for an unknown book, which
 * is persisted only when it is saved through updateReadState, saveBookState or markBookFinished.
 * updateReadState adds recorded time and chapter ids unless the book is already marked finished.
 */
package com.mivatec.feature.readtime;

import android.support.annotation.WorkerThread;

import com.mivatec.feature.home.history.db.ReadHistoryDbControl;
import com.mivatec.feature.readstate.BookReadState;
import com.mivatec.feature.readstate.BookReadStateDb;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 书籍阅读状态管理
 */
public class ReadStateManager {
    private static ReadStateManager instance;

    private ReadStateManager() {
        init();
    }

    /**
     * The method is synchronized, so concurrent first calls still build only one instance.
     */
    public static synchronized ReadStateManager getInstance() {
        if (instance == null) {
            instance = new ReadStateManager();
        }
        return instance;
    }

    public void init() {

    }


    /**
     * A new state is only in memory; callers that need it stored must pass it to a save method.
     */
    public BookReadState getOrCreateBookState(int bookId) {
        BookReadState state = BookReadStateDb.getInstance().getByBookId(bookId);
        if (state == null) {
            state = new BookReadState();
            state.setBookId(bookId);
        }
        return state;
    }

    public void saveBookState(BookReadState state) {
        BookReadStateDb.getInstance().updateReadState(state);
    }

    /**
     * Stamps the finish time in seconds and also marks the book finished in the read history
     * database, keeping both stores in step.
     */
    public void markBookFinished(int bookId) {
        BookReadState state = getOrCreateBookState(bookId);
        state.setMarkFinish(true);
        state.setMarkFinishTime(TimeUtils.getSystemTimeSeconds());
        BookReadStateDb.getInstance().updateReadState(state);
        ReadHistoryDbControl.getInstance().markReadFinish(bookId);
    }

    @WorkerThread
    public void updateReadState(int bookId, long readTime, List<Integer> cids) {
        // Nothing is written when there is neither positive time nor any chapter id.
        if (readTime <= 0 && (cids == null || cids.isEmpty())) {
            //数据无增加，直接返回
            return;
        }
        BookReadState state = getOrCreateBookState(bookId);
        // Once a book is marked finished, later reading no longer changes its time or chapter
        // list.
        if (state.isMarkFinish()) {
            //已经标记完，数据无需累积
            return;
        }
        state.addReadTime(readTime);
        String readCids = state.getReadCids();
        // Chapter ids are stored as one string of "id_" entries, such as "3_13_"; a null string
        // starts as empty.
        StringBuilder readCidsBuilder = new StringBuilder(readCids == null ? "" : readCids);
        if (cids != null) {
            for (Integer cid : cids) {
                String cidInfo = cid + "_";
                // Match the whole "id_" entry, bounded by a leading separator, so an id such as 3
                // is not taken as present when only "13_" is stored.
                int index = ("_" + readCidsBuilder).indexOf("_" + cidInfo);
                if (index < 0) {
                    readCidsBuilder.append(cidInfo);
                }
            }
        }
        state.setReadCids(readCidsBuilder.toString());
        boolean success = BookReadStateDb.getInstance().updateReadState(state);
        LogUtils.e("BookReadStateManager", "updateReadState: " +
                "success= " + "【" + success + "】" +
                ",bid =" + bookId +
                ", readTime=" + readTime +
                ",read cid =" + (cids == null ? 0 : cids.size()));
    }

    public void updateBookId(int bookId) {
        List<Integer> bookList = new ArrayList<>(1);
        bookList.add(bookId);
        updateBookIds(bookList);
    }

    public void updateBookIds(Collection<Integer> bookIds) {
        BookReadStateDb.getInstance().updateUploaded(bookIds);
    }
}
