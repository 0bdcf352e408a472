/*
 * Keeps one VideoView in step with page selection and the tab's lifecycle. isSelected is the
 * shared flag: onPageSelected and onPageScrolled set it, onPageUnselected clears it, and bindData
 * and onResume check it before starting playback. videoUri remembers the last source given to the
 * VideoView, so only a changed address reloads it. onDestroy clears it so that a later bind loads
 * again. The cover image hides the player until it is prepared, and it comes back if playback
 * fails.
 */
package com.mivatec.feature.home.discovery.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.discovery.DiscoveryItem;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.TextViewUtils;

/**
 * Discovery card for a book whose cover is a video. It plays the local copy once DiscoveryState
 * has set one, else the remote video, muted and looping, while the card is the selected page and
 * the tab is resumed. A tap opens the book page.
 */
public class BookVideoCardView extends DiscoveryCardView {

    private static final String TAG = "BookVideoCardView";

    private TextView titleView;
    private VideoView videoView;
    private NetImageView coverImage;
    private TextView nameView;
    private TextView authorView;
    private DiscoveryItem bookInfo;
    private Uri videoUri;
    /**
     * 当前卡片是否是选中页
     */
    private boolean isSelected;

    public BookVideoCardView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_discovery_card_video, this);
        videoView = (VideoView) findViewById(R.id.discovery_card_video);
        coverImage = (NetImageView) findViewById(R.id.discovery_card_image);
        titleView = (TextView) findViewById(R.id.book_card_title);
        TextViewUtils.applyYanSJWFont(titleView);
        nameView = (TextView) findViewById(R.id.book_card_name);
        authorView = (TextView) findViewById(R.id.book_card_author);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping and zero volume are applied per MediaPlayer, so they are set again each
                // time a new source is prepared.
                mp.setLooping(true);
                mp.setVolume(0f, 0f);
                // The cover stays visible until the first frame can be shown, which avoids a black
                // or stale frame.
                coverImage.setVisibility(View.GONE);
                // 视频抢占了音频焦点，恢复之前在播放的音频
                MusicPlayStateHelper.recoverPlayState();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.e(TAG, "onError: " + what + ", " + extra);
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor reports completion. The cover stays in place of the video.
                coverImage.setVisibility(View.VISIBLE);
                return true;
            }
        });
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (bookInfo != null) {
                    BookActivity.open(getContext(), bookInfo.getId());
                    trackEvent("jt_video_click");
                }
            }
        });
    }

    @Override
    public void bindData(DiscoveryItem itemInfo) {
        bookInfo = itemInfo;
        if (bookInfo != null) {
            titleView.setText(bookInfo.getTitle());
            nameView.setText(getResources().getString(R.string.card_book_name, bookInfo.getName()));
            authorView.setText(getResources().getString(R.string.author_name, bookInfo.getAuthor()));
            coverImage.setDefaultImage(R.drawable.img_card_bg_default_black);
            // Shown again on every bind so that, until the new source is prepared, the old video's
            // frame is hidden.
            coverImage.setVisibility(View.VISIBLE);
            Uri uri = bookInfo.getUri();
            // When the item has no URI, its image URL is used as the video address.
            if (uri == null && !TextUtils.isEmpty(bookInfo.getImageUrl())) {
                uri = Uri.parse(bookInfo.getImageUrl());
            }
            // 本地视频下载完成后换成本地地址重新播放
            if (uri != null && !uri.equals(videoUri)) {
                videoUri = uri;
                videoView.setVideoURI(videoUri);
                // A card already on screen starts at once. Otherwise playback waits for
                // onPageSelected, onPageScrolled or onResume.
                if (isSelected) {
                    videoView.start();
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        isSelected = true;
        play();
        trackEvent("jt_video_show");
    }

    @Override
    public void onPageUnselected() {
        isSelected = false;
        // This only pauses the video. The URI and player state are kept, so selecting the page
        // again resumes without reloading.
        onPause();
    }

    /**
     * 本卡片滑入时就开始播放
     */
    @Override
    public void onPageScrolled(float positionOffset, int positionOffsetPixels) {
        // The offset is greater than 0 once this card begins to slide in. Marking it selected
        // early starts the video before the swipe ends, and the flag makes this run once per
        // approach.
        if (positionOffset > 0 && !isSelected) {
            isSelected = true;
            play();
        }
    }

    @Override
    public void onResume() {
        // After the tab resumes, only the selected card plays. The others stay paused.
        if (isSelected) {
            play();
        }
    }

    @Override
    public void onPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        videoView.stopPlayback();
        // Cleared so that binding the same URI again counts as a change and reloads the stopped
        // player.
        videoUri = null;
    }

    private void play() {
        // This does nothing before any source is set, and it does not restart a video that is
        // already playing.
        if (videoUri != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }
}
