/*
 * One row of the collected-books list, showing the cover, the name and the formatted collect time,
 * plus a share button. setData stores the book and fills the views. One click listener serves both
 * the row, which opens the book page, and the share button, which builds a share from the book's
 * fields and records a statistics event. Clicks that arrive before setData are ignored because the
 * listener returns while book is null.
 */
package com.mivatec.feature.home.personal.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.share.OnPlatformClickListener;
import com.mivatec.core.external.share.ShareController;
import com.mivatec.core.external.share.ShareUTInfo;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.share.ShareCustomViewActivity;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.reader.util.DateFormatUtils;

public class BookCollectedItemView extends RelativeLayout {

    private NetImageView coverView;
    private TextView nameView;
    private TextView descView;
    private ImageView shareButton;

    private CollectedBook book;
    /**
     * Read once in initViews. refreshContent uses it as a String.format pattern around the
     * formatted time.
     */
    private String collectTimeFormat;

    public BookCollectedItemView(Context context) {
        this(context, null);
    }

    public BookCollectedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The views are inflated and the listeners attached at construction, so setData can be
        // called at once.
        initViews(context);
    }

    public void setData(CollectedBook data) {
        book = data;
        refreshContent();
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout's children directly to this
        // RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.md_view_book_collected_list_item, this);
        coverView = (NetImageView) findViewById(R.id.book_list_img);
        nameView = (TextView) findViewById(R.id.book_list_name);
        descView = (TextView) findViewById(R.id.book_list_des);
        shareButton = (ImageView) findViewById(R.id.book_button_share);

        // The same listener serves the whole row and the share button, and onSingleClick tells
        // them apart by comparing v with shareButton.
        setOnClickListener(mClickListener);
        shareButton.setOnClickListener(mClickListener);
        collectTimeFormat = context.getString(R.string.collect_time);
    }

    private View.OnClickListener mClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (book == null) {
                return;
            }
            if (v == shareButton) {
                shareBook();
                UTRecordApi.record("page_book_collect",
                        "wd_collection_share");
            } else {
                BookActivity.open(getContext(), book.getBookId());
            }
        }
    };

    private void shareBook() {
        // The book is copied into a final local so that the platform callback shares the same book
        // even if setData rebinds this row later.
        final CollectedBook collectedBook = book;
        final ShareUTInfo shareInfo = new ShareUTInfo();
        // This tracking info carries the page, the data type and the book id, and it is also
        // handed to ShareCustomViewActivity.
        shareInfo.setPage("bookcollect").setDataType("book").setId(collectedBook.getBookId());
        ShareController shareController = new ShareController(getContext());
        shareController.setShareInfo(shareInfo)
                .withTargetUrl(collectedBook.getShareUrl())
                .withContent(FeatureHelper.getShareBookText(getContext(),
                        collectedBook.getBookName(),
                        collectedBook.getIntroduction()))
                .withMediaTitle(FeatureHelper.getShareMediaTitle(getContext(),
                        collectedBook.getBookName(),
                        collectedBook.getIntroduction()))
                .withMediaDesc(FeatureHelper.getShareMediaContent(getContext(),
                        collectedBook.getIntroduction()))
                .withImageUrl(collectedBook.getCoverUrl());
        // The callback returns true for every platform, but only CREATE_IMAGE triggers extra work:
        // it opens ShareCustomViewActivity for this book id.
        shareController.setCustomPlatformClickListener(new OnPlatformClickListener() {
            @Override
            public boolean onClick(PlatformConfig.PLATFORM platform) {
                if (platform == PlatformConfig.PLATFORM.CREATE_IMAGE) {
                    ShareCustomViewActivity.startWithId(getContext(), collectedBook.getBookId(), shareInfo);
                }
                return true;
            }
        });
        shareController.share();
    }

    private void refreshContent() {
        coverView.setImageUrl(book.getCoverUrl());
        nameView.setText(book.getBookName());
        // createTime is an int, so it is turned into a string for
        // DateFormatUtils.getHistoryShowTime, and the result fills collectTimeFormat.
        descView.setText(String.format(collectTimeFormat, DateFormatUtils.getHistoryShowTime(String.valueOf(book.getCreateTime()))));
    }
}
