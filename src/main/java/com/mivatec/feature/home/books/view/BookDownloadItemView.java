/*
 * Shows one book in the download list as its name plus a Lottie state icon, and starts that book's
 * download when tapped. setData binds a BookState. If a task exists or this row already started
 * one, the icon sits at its end frame and the row is unclickable. A tap builds a StartDownloadInfo
 * from the book and passes it to the BookDownloadManager singleton with a notifier. When notified,
 * the row plays the animation, marks the BookState as downloading and disables itself, so a later
 * rebind of the same state keeps it disabled.
 */
package com.mivatec.feature.home.books.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.mivatec.feature.bookdownload.BookDownloadStateInfo;
import com.mivatec.feature.bookdownload.DownloadNotifier;
import com.mivatec.feature.bookdownload.StartDownloadInfo;
import com.mivatec.feature.home.books.state.BookState;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;

/**
 * 图书下载项
 */
public class BookDownloadItemView extends RelativeLayout {

    private Context mContext;
    private LottieAnimationView stateView;
    private TextView nameView;
    private BookState bookState;
    private View dividerView;

    public BookDownloadItemView(Context context) {
        this(context, null);
    }

    public BookDownloadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews(mContext);
    }

    public void setData(BookState data) {
        this.bookState = data;
        bindData();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_view_book_list_download_item, this);
        stateView = (LottieAnimationView) findViewById(R.id.book_list_state);
        nameView = (TextView) findViewById(R.id.book_list_name);
        dividerView = findViewById(R.id.book_list_line);
        setOnClickListener(clickListener);
        setBackgroundResource(R.drawable.bg_common_item_selector);
    }

    private void bindData() {
        BookInfo bookInfo = bookState.getBookInfo();
        BookDownloadStateInfo downloadStateInfo = bookState.getDownloadTask();
        nameView.setText(bookInfo.getBookName());
        // Either source counts as in progress: a task from the download manager, or the flag that
        // this row's notifier set.
        if (downloadStateInfo != null || bookState.isDownloading()) {
            setClickable(false);
            stateView.setVisibility(VISIBLE);
            // Progress 1 jumps the animation to its last frame instead of playing it.
            stateView.setProgress(1);
        } else {
            stateView.setVisibility(GONE);
            setClickable(true);
        }
    }

    public void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }

    View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Taps before setData has run do nothing.
            if (bookState != null) {
                // The numeric book id is sent to the download request as a string.
                String bookId = String.valueOf(bookState.getBookInfo().getBookID());
                StartDownloadInfo downloadInfo = new StartDownloadInfo();
                downloadInfo.setBookId(bookId);
                downloadInfo.setBookName(bookState.getBookInfo().getBookName());
                downloadInfo.setCoverUrl(bookState.getBookInfo().getCoverUrl());
                BookDownloadManager.getInstance().startDownload(downloadInfo, downloadListener);
            }
        }
    };

    private DownloadNotifier downloadListener = new DownloadNotifier() {
        @Override
        public void notifyUpdate() {
            stateView.setVisibility(View.VISIBLE);
            stateView.playAnimation();
            // The flag is written into the shared BookState, so bindData on that state later shows
            // the icon and blocks clicks.
            bookState.setDownloading(true);
            setClickable(false);
        }
    };
}
