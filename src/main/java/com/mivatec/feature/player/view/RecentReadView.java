/*
 * Shows a "continue" entry for one read-history record: a cover image and a line of text. Tapping
 * it opens the player for audio records and the reader for any other record. Each construction
 * records an "icon_recent" statistics event.
 */
package com.mivatec.feature.player.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.home.history.db.ReadHistoryInfo;
import com.mivatec.feature.player.PlayerActivity;
import com.mivatec.feature.read.ReadBookActivity;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;

public class RecentReadView extends FrameLayout {
    /**
     * Null until setReadHistoryInfo receives a non-null record; while null, taps do nothing.
     */
    private ReadHistoryInfo readHistory;


    private NetImageView coverImage;
    private TextView textView;

    public RecentReadView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.player_recent_read_layout, this, true);


        coverImage = findViewById(R.id.recent_read_image);
        textView = findViewById(R.id.recent_read_text);
        // clickListener is a field initializer, so it is already assigned when the constructor
        // calls init. The overridden setOnClickListener attaches it to the inner container.
        setOnClickListener(clickListener);
        UTRecordApi.record("", "icon_recent");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    public void setReadHistoryInfo(ReadHistoryInfo info) {
        // A null record is ignored, so the previous record and its display stay in place.
        if (info == null) {
            return;
        }
        this.readHistory = info;

        coverImage.setImageUrl(readHistory.getImageUrl());

        // read type 1 marks a book that was being listened to
        boolean isAudioType = readHistory.getReadType() == 1;
        int strId = isAudioType ? R.string.continue_play : R.string.continue_read;

        // The chosen string resource takes the book name as its format argument.
        textView.setText(getResources().getString(strId, readHistory.getBookName()));


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (readHistory != null) {
                int bookId = readHistory.getBookId();
                if (readHistory.getReadType() == 1) {
                    // Audio records open the player at the saved chapter id; other records open
                    // the reader for the book.
                    PlayerActivity.launch(getContext(), bookId, readHistory.getReadCid());
                } else {
                    ReadBookActivity.open(getContext(), bookId);
                }
                UTRecordApi.record("", "icon_recent_c");
            }

        }
    };

    /**
     * The argument is ignored. Any call attaches the internal clickListener to the
     * recent_read_container child instead.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        findViewById(R.id.recent_read_container).setOnClickListener(clickListener);
    }
}
