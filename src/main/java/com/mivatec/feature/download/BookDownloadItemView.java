/*
 * Displays one row of the download list: a cover image, the book name, a status line and a
 * circular progress control, all driven by a download state record. setData swaps in the new
 * record and redraws, passing the previous record along so the cover is refetched only when its
 * URL changes. The numeric UI state chooses both the progress control's state and the status text.
 * It is also cached, so a tap on the progress control can pause a running download or restart a
 * paused or failed one through the shared download manager.
 */
package com.mivatec.feature.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.mivatec.feature.bookdownload.BookDownloadStateInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.features.bookshelf.ui.BookProgressView;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.ByteUnitConverter;
import com.melnetro.android.utils.LogUtils;

public class BookDownloadItemView extends RelativeLayout {

	private static final String TAG = "BookDownloadItemView";

	private BookDownloadStateInfo downloadItem;
	private TextView nameView;
	private TextView descView;
	private BookProgressView progressView;
	private NetImageView coverView;
	/**
	 * Copy of the last UI state drawn by updateState; onActionClick reads it, so a tap acts on
	 * whatever the row currently shows.
	 */
	private int state = 0;

	private View.OnClickListener clickListener = new OnSingleClickListener() {

		@Override
		public void onSingleClick(View v) {
			onActionClick();
		}
	};

	/**
	 * Only states 3, 4 and 5 react, and the listener is attached only when the record reports it
	 * is downloadable.
	 */
	private void onActionClick() {
		//正在下载的时候点击是暂停下载
		if (state == 3) {
			String bookId= downloadItem.getBookId();
			BookDownloadManager.getInstance().stopDownload(bookId);
		} else if (state == 4 || state == 5) {
			String bookId= downloadItem.getBookId();
			//暂停之后点击再继续下载
			BookDownloadManager.getInstance().start(bookId);
		}
	}

	public BookDownloadItemView(Context context) {
		this(context, null);
	}

	public BookDownloadItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * The record must be non-null, because updateUI reads it before any null check is made.
	 */
	public void setData(BookDownloadStateInfo stateInfo) {
		BookDownloadStateInfo oldData = downloadItem;
		downloadItem = stateInfo;
		updateUI(oldData);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.md_view_book_download_list_item, this);
		coverView = (NetImageView) findViewById(R.id.book_list_img);
		nameView = (TextView) findViewById(R.id.book_list_name);
		descView = (TextView) findViewById(R.id.book_list_des);
		progressView = (BookProgressView) findViewById(R.id.book_download_state);
		setProgressColor();
	}

	private void setProgressColor() {
		// Colour value 0 is fully transparent in ARGB.
		progressView.setBackgroundCircleColor(0);
		progressView.setProgressColor(getResources().getColor(R.color.download_progress_color));
		progressView.setProgressBackgroundColor(getResources().getColor(R.color.download_progress_circular_color));
	}

	private void updateUI(BookDownloadStateInfo oldData) {
		int currentPercent = downloadItem.getProgress();
		LogUtils.i(TAG, "   updateUI：" + downloadItem.getBookId() + ", state: " + downloadItem.getUiState() + ", percent:" + currentPercent + downloadItem.getCurrentBytes());
		nameView.setText(downloadItem.getBookName());
		// A null old record or a different URL triggers a load; TextUtils.equals treats two null
		// URLs as equal, so rebinding the same book leaves the cover untouched.
		if (oldData == null || !TextUtils.equals(oldData.getImageUrl(), downloadItem.getImageUrl())) {
			coverView.setImageUrl(downloadItem.getImageUrl());
		}

		updateState(downloadItem);
	}

	private void updateState(BookDownloadStateInfo stateInfo) {
		String text;
		if (stateInfo != null) {
			// Made visible first because the default branch hides it again, and a recycled row may
			// still be hidden from an earlier bind.
			progressView.setVisibility(VISIBLE);
			int uiState = stateInfo.getUiState();
			state = uiState;
			switch (uiState) {
				case 1:
				case 4: {
					progressView.setState(2);
					text = getResources().getString(R.string.book_download_pause);
					break;
				}
				case 2: {
					progressView.setState(3);
					text = getResources().getString(R.string.book_download_waiting);
					break;
				}
				case 3: {
					progressView.setState(1);
					text = getDownloadSizeString();
					break;
				}
				case 5: {
					progressView.setState(4);
					text = getResources().getString(R.string.book_download_fail);
					break;
				}
				default: {
					progressView.setState(0);
					progressView.setVisibility(GONE);
					text = getDownloadTotalSize();
					break;
				}
			}
			descView.setText(text);
			float percent = stateInfo.getProgress();
			// Progress arrives as a whole percent and the view takes a fraction, so 45 becomes
			// 0.45.
			progressView.setProgress(percent / 100f);
			// Clearing the listener matters when a row is reused: without it, the row would keep a
			// listener set for an earlier downloadable book.
			if (stateInfo.isDownloadable()) {
				progressView.setOnClickListener(clickListener);
			} else {
				progressView.setOnClickListener(null);
			}
		} else {
			// INVISIBLE rather than GONE keeps the control's space in the layout.
			progressView.setVisibility(INVISIBLE);
		}
	}

	private String getDownloadSizeString() {
		String total = "0kb";
		String current = "0kb";
		if (downloadItem != null) {
			total = new ByteUnitConverter(downloadItem.getTotalBytes()).getConvertedString();
			current = new ByteUnitConverter(downloadItem.getCurrentBytes()).getConvertedString();
		}

		// Produces text in the form current/total using the converter's units; with no record,
		// both sides stay 0kb.
		return "" + current + "/" + total;
	}

	private String getDownloadTotalSize() {
		return downloadItem != null ? new ByteUnitConverter(downloadItem.getTotalBytes()).getConvertedString() : null;
	}
}
