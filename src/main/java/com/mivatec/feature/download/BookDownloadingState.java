/*
 * Feeds the download screen's unfinished list from the download manager and keeps it in step with
 * state-change callbacks. onChanged edits a copy of the adapter's list and hands that copy back
 * through notifyDataSetChanged.
 */
package com.mivatec.feature.download;

import android.text.TextUtils;
import android.view.View;

import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.mivatec.feature.bookdownload.BookDownloadStateInfo;
import com.mivatec.feature.read.ReadBookActivity;
import com.melnetro.android.core.downloads.api.DownloadState;
import com.melnetro.android.utils.LogUtils;

import java.util.Iterator;
import java.util.List;

public class BookDownloadingState extends BookDownloadBaseState {

	protected static final String TAG = "BookDownloadingState";

	@Override
	protected List<BookDownloadStateInfo> loadDownloadList() {
		return BookDownloadManager.getInstance().getUnfinishedList();
	}

	@Override
	protected boolean clickEnable() {
		// Because this returns false, onItemClick does not open the reader for these rows.
		return false;
	}

	@Override
	protected void onItemClick(View view, int position) {
		if (clickEnable()) {
			int bookId = Integer.valueOf(mAdapter.getDownloadItem(position).getBookId());
			ReadBookActivity.open(getContext(), bookId);
		}
	}

	@Override
	public void onChanged(String bookId, BookDownloadStateInfo stateInfo) {
		boolean isInList = false;
		// Computed once here and used for the insertion decision after the loop.
		boolean isFinished = stateInfo.getDownloadState() == DownloadState.State.DOWNLOADED;

		LogUtils.e(TAG, "   =onChanged: " + stateInfo.getBookId());
		List<BookDownloadStateInfo> downloadItems = mAdapter.getDownloadItems();
		Iterator<BookDownloadStateInfo> iterator = downloadItems.iterator();

		while (iterator.hasNext()) {
			BookDownloadStateInfo downloadItem = iterator.next();
			// Entries are matched by book id, and the loop does not stop after an update, so every
			// entry with that id is refreshed.
			if (TextUtils.equals(downloadItem.getBookId(), stateInfo.getBookId())) {
				if (stateInfo.getDownloadState() == DownloadState.State.DOWNLOADED) {
					// A finished book leaves the list, and the scan ends right after the removal.
					iterator.remove();
					LogUtils.e(TAG, "   =下载完成，移除：" + stateInfo.getBookName());
					isInList = true;
					break;
				}

				isInList = true;
				// Fields are copied into the existing record so that its position in the list
				// stays put.
				downloadItem.setDownloadState(stateInfo.getDownloadState());
				downloadItem.setTotalBytes(stateInfo.getTotalBytes());
				downloadItem.setCurrentBytes(stateInfo.getCurrentBytes());
				downloadItem.setLocalState(stateInfo.getLocalState());
				downloadItem.setUiState(stateInfo.getUiState());
				LogUtils.e(TAG, "   =下载变化，更新：" + stateInfo.getBookName());
			}
		}
		LogUtils.e(TAG, "   =列表中？：" + isInList + ", 状态：" + (isFinished ? "下载完成" : "下载未完成"));
		// An unknown book that is still unfinished goes to the top of the list; an unknown
		// finished one is ignored.
		if (!isInList && !isFinished) {
			LogUtils.e(TAG, "   =新增书籍，添加：" + stateInfo.getBookName());
			downloadItems.add(0, stateInfo);
		}

		notifyDataSetChanged(downloadItems);
	}
}
