/*
 * Shows the current track's cover as a round, rotating floating button, and tapping it opens the
 * player page for the playing chapter. Set the song with setCurrentSong before the view is
 * attached, because only onAttachedToWindow reads it: attaching subscribes to player events and
 * shows or hides the view. While attached, the rotation starts on play and stops on pause, on
 * error, and when the last track completes. Track switches and completions also save listening
 * history. Detaching stops the rotation and unsubscribes.
 */
package com.mivatec.feature.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.decode.Result;
import com.lzx.musiclibrary.aidl.listener.OnPlayerEventListener;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;
import com.mivatec.feature.home.history.HistoryRecorder;
import com.mivatec.feature.player.PlayerActivity;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.RoundedBitmapDrawable;
import com.melnetro.android.utils.DensityUtils;

public class PlayerFloatView extends FrameLayout {
    private Animation rotateAnimation;
    /**
     * True from the rotation's start callback until its end callback.
     */
    private boolean animationRunning;
    private NetImageView floatIcon;
    /**
     * Read only by refreshView, which runs on attach, so setting a song later does not update a
     * view that is already attached.
     */
    private SongInfo currentSong;
    private OnPlayerEventListener playerEventListener = new OnPlayerEventListener() {
        @Override
        public void onMusicSwitch(SongInfo music) {
            HistoryRecorder.saveReadHistory(music);
        }

        @Override
        public void onPlayerStart() {
            // animationRunning is kept by the rotation's animation listener, so a
            // rotation already running is not restarted.
            if (!animationRunning) {
                floatIcon.startAnimation(rotateAnimation);
            }
        }

        @Override
        public void onPlayerPause() {
            floatIcon.clearAnimation();
        }

        @Override
        public void onPlayerStop() {

        }

        @Override
        public void onPlayCompletion() {
            // Stops spinning only when no track follows. If there is a next track, the rotation
            // continues across the switch.
            if (!MusicManager.get().hasNext()) {
                floatIcon.clearAnimation();
            }
            HistoryRecorder.saveCurrentPlaying();
        }

        @Override
        public void onAsyncLoading(boolean start) {

        }

        @Override
        public void onError(String errorMsg) {
            floatIcon.clearAnimation();
        }
    };
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the player's currently playing track rather than currentSong. The artist id is
            // parsed as the book id and the song id as the chapter id, both as integers.
            SongInfo songInfo = MusicManager.get().getCurrPlayingMusic();
            if (songInfo != null) {
                int bookId = Integer.parseInt(songInfo.getArtistId());
                int chapterId = Integer.parseInt(songInfo.getSongId());
                PlayerActivity.launch(getContext(), bookId, chapterId);

                UTRecordApi.record("", "icon_playing_c");
            }
        }
    };

    public PlayerFloatView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.player_float_layout, this);
        floatIcon = this.findViewById(R.id.player_float_icon);
        initAnimation();
        setOnClickListener(clickListener);
    }

    private void initAnimation() {
        // Guarded so the animation and its listener are built only once. Each run takes 15 s at
        // constant speed.
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.player_float_rotate);
            rotateAnimation.setDuration(15 * DateUtils.SECOND_IN_MILLIS);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener is added on attach and removed on detach, so a detached view receives no
        // player events.
        MusicManager.get().addPlayerEventListener(playerEventListener);
        refreshView();
    }

    public void setCurrentSong(SongInfo currentSong) {
        this.currentSong = currentSong;
    }

    private void refreshView() {
        if (currentSong == null) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
            loadCover(currentSong.getSongCover());
            // Syncs the rotation with the player's current state, since events sent before attach
            // were not received.
            if (MusicManager.isPlaying()) {
                floatIcon.startAnimation(rotateAnimation);
            } else {
                floatIcon.clearAnimation();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        floatIcon.clearAnimation();
        MusicManager.get().removePlayerEventListener(playerEventListener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks go only to the cover image. init calls this override after floatIcon is found,
        // and the override needs floatIcon to exist.
        floatIcon.setOnClickListener(l);
    }

    public void loadCover(String coverUrl) {
        // An empty or null URL leaves the previous image in place. Otherwise the bitmap is scaled
        // to 46 dp high, keeping its ratio, centre-cropped to a square and shown as a circle. For
        // example, if 46 dp is 138 px, a 200x300 cover scales to 92x138. The diff is then (138 -
        // 92) / 2 = 23, and since the height is the larger side, the crop is 92x92 starting at y
        // 23.
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.getInstance().loadImage(coverUrl, new OnLoadImageListener() {
                @Override
                public void onLoadImage(Object imageView, Result bitmap) {
                    if (bitmap != null && bitmap.bitmap != null) {
                        int livConverSize = DensityUtils.dip2px(getContext(), 46);
                        int bitmapWidth = (int) ((float) bitmap.bitmap.getWidth() / (float) bitmap.bitmap.getHeight() * livConverSize);
                        Bitmap newBit = Bitmap.createScaledBitmap(bitmap.bitmap, bitmapWidth, livConverSize, false);
                        int minVal = Math.min(livConverSize, bitmapWidth);
                        int diff = Math.abs(livConverSize - bitmapWidth);
                        diff = diff / 2;
                        if (livConverSize > bitmapWidth) {
                            newBit = Bitmap.createBitmap(newBit, 0, diff, minVal, minVal);
                        } else if (livConverSize < bitmapWidth) {
                            newBit = Bitmap.createBitmap(newBit, diff, 0, minVal, minVal);
                        }

                        RoundedBitmapDrawable roundedDrawable = new RoundedBitmapDrawable(getResources(), newBit);
                        roundedDrawable.setCircular(true);
                        floatIcon.setImageDrawable(roundedDrawable);
                    }
                }
            });
        }
    }
}
