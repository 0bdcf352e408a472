/*
 * Shows one reading-history entry from a ReadHistoryInfo given to setData: cover, book name,
 * author line, and a progress label with a matching Lottie progress indicator.
 */
package com.mivatec.feature.home.history.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.home.history.db.ReadHistoryInfo;
import com.melnetro.android.main.R;

public class HistoryItemView extends RelativeLayout {
    private ReadHistoryInfo item;

    private NetImageView coverImage;
    private TextView bookNameText;
    private TextView authorText;
    private LottieAnimationView percentAnim;
    private TextView percentText;

    public HistoryItemView(Context context) {
        this(context, null);
    }

    public HistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setData(ReadHistoryInfo book) {
        this.item = book;
        bindData();
    }

    private void initViews(Context context) {
        LayoutInflater lif = LayoutInflater.from(context);
        lif.inflate(R.layout.md_view_history_item, this, true);

        coverImage = (NetImageView) findViewById(R.id.book_list_img);
        bookNameText = (TextView) findViewById(R.id.book_list_name);
        authorText = (TextView) findViewById(R.id.book_list_author);
        percentAnim = (LottieAnimationView) findViewById(R.id.book_list_percent);
        percentText = (TextView) findViewById(R.id.book_list_percent_text);

        // The indicator starts empty until data is bound.
        percentAnim.setProgress(0.f);
    }

    private void bindData() {
        int readPercent = item.getReadPercent();

        coverImage.setImageUrl(item.getImageUrl());
        bookNameText.setText(item.getBookName());
        authorText.setText(getResources().getString(R.string.author_name, item.getAuthorName()));
        updateProgressText(item.isDone(), readPercent);
    }

    /**
     * A finished book always shows full progress, whatever its percent. Zero or a negative value
     * counts as not started. Other values are capped at 99, so an unfinished book at 100 shows 99%
     * and progress 0.99, and full is kept for finished books; 45 gives 45% and progress 0.45.
     */
    private void updateProgressText(boolean done, int percent) {
        if (done) {
            percentText.setText("已读完");
            percentAnim.setProgress(1.f);
        } else if (percent <= 0) {
            percentText.setText("未开始");
            percentAnim.setProgress(0.f);
        } else {
            percent = Math.min(99, percent);
            percentText.setText("已读" + percent + "%");
            percentAnim.setProgress(1f * percent / 100);
        }
    }
}
