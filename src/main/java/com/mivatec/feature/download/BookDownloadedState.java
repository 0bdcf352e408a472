/*
 * The finished-downloads page. Its rows come from the manager's finished list, and a tap opens the
 * book in the reader by its numeric id. onChanged acts only on UI state 6. It copies the event's
 * download state, byte counts, local state and UI state onto the row with the same book id, or
 * inserts the event's item at the top. Then it refreshes the whole list.
 */
package com.mivatec.feature.download;

import android.text.TextUtils;
import android.view.View;

import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.mivatec.feature.bookdownload.BookDownloadStateInfo;
import com.mivatec.feature.read.ReadBookActivity;
import com.melnetro.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载完成
 * 任何状态转化为下载完成，都修改为下载完成。防止重复
 */
public class BookDownloadedState extends BookDownloadBaseState {

    protected static final String TAG = "BookDownloadedState";

    @Override
    protected List<BookDownloadStateInfo> loadDownloadList() {
        return BookDownloadManager.getInstance().getFinishedList();
    }

    @Override
    protected void onItemClick(View itemView, int position) {
        BookDownloadStateInfo item = mAdapter.getDownloadItem(position);
        // The id is stored as a string and the reader takes an int, so a non-numeric id throws
        // NumberFormatException here.
        int bookId = Integer.valueOf(item.getBookId());
        ReadBookActivity.open(getContext(), bookId);
    }

    @Override
    protected boolean clickEnable() {
        return true;
    }

    @Override
    public void onChanged(String bookId, BookDownloadStateInfo info) {
        int newState = info.getUiState();
        switch (newState) {
            case 6:
                List<BookDownloadStateInfo> items = mAdapter.getDownloadItems();
                // The insert goes into a copy of the adapter's list, but the row objects are
                // shared, so a matched row is updated in place.
                List<BookDownloadStateInfo> list = new ArrayList<>();
                list.addAll(items);
                boolean find = false;
                for (BookDownloadStateInfo i : list) {
                    if (TextUtils.equals(i.getBookId(), info.getBookId())) {
                        i.setDownloadState(info.getDownloadState());
                        i.setTotalBytes(info.getTotalBytes());
                        i.setCurrentBytes(info.getCurrentBytes());
                        i.setLocalState(info.getLocalState());
                        i.setUiState(info.getUiState());
                        find = true;
                        break;
                    }
                }
                LogUtils.e(TAG, "   -下载完成" + info.getBookId() + "," + info.getBookName() + "， find= " + find);
                if (!find) {
                    // A book not on the page yet goes to the top, position 0.
                    list.add(0, info);
                } else {
                    LogUtils.e(TAG, "   -：已下载页面找到了正在下载的书籍:" + info.getBookName());
                }

                // Sets the copied list as the adapter's data and posts the redraw to the UI
                // thread.
                notifyDataSetChanged(list);
                break;
        }
    }
}
