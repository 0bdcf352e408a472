/*
 * Drives the player's play button through three Lottie views: pause, loading and play. Each state
 * code makes exactly one of them visible. The day or night JSON asset for each view is chosen by a
 * boolean. setViews must be called before setNight or updatePlayIconState, because both
 * dereference the views. A one-shot fromUser flag decides whether the next pause or play change
 * animates fully or jumps to its final frame.
 */
package com.mivatec.feature.player.controller;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.melnetro.android.utils.LogUtils;

public class PlayerAnimHelper {
    /**
     * All three views stay null until setViews is called.
     */
    private LottieAnimationView pauseView, loadingView, playView;
    private boolean mIsNight = false;
    /**
     * Set by setFromUser and reset to false by the next pause or play update. A loading update
     * leaves it untouched.
     */
    private boolean fromUser;

    public PlayerAnimHelper() {

    }

    public void setViews(LottieAnimationView pauseView, LottieAnimationView loadingView, LottieAnimationView playView) {
        this.pauseView = pauseView;
        this.loadingView = loadingView;
        this.playView = playView;
        // The loading animation loops. It is stopped only when a later pause or play update finds
        // it animating.
        this.loadingView.loop(true);
    }

    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }

    public void setNight(boolean night) {
        this.mIsNight = night;
        // The assets cross by name: playView gets the pause_play file and pauseView gets the
        // play_pause file.
        playView.setAnimation(getPausePlayAnimPath(mIsNight));
        loadingView.setAnimation(getLoadingAnimPath(mIsNight));
        pauseView.setAnimation(getPlayPauseAnimPath(mIsNight));
        LogUtils.i("PlayerAnimHelper", "   play setNight: " + getPausePlayAnimPath(mIsNight));
        LogUtils.i("PlayerAnimHelper", "   loading setNight: " + getLoadingAnimPath(mIsNight));
        LogUtils.i("PlayerAnimHelper", "   pause setNight: " + getPlayPauseAnimPath(mIsNight));
    }

    /**
     * Public and static, so callers can get timer and speed assets without an instance.
     */
    public static String getTimerAnimPath(boolean night) {
        return night ? "lottie/player/timer_night.json" : "lottie/player/timer_day.json";
    }

    public static String getChangeSpeedAnimPath(boolean night) {
        return night ? "lottie/player/change_speed_night.json" : "lottie/player/change_speed_day.json";
    }

    private String getPausePlayAnimPath(boolean night) {
        return night ? "lottie/player/pause_play_night.json" : "lottie/player/pause_play_day.json";
    }

    private String getPlayPauseAnimPath(boolean night) {
        return night ? "lottie/player/play_pause_night.json" : "lottie/player/play_pause_day.json";
    }

    private String getLoadingAnimPath(boolean night) {
        return night ? "lottie/player/loading_night.json" : "lottie/player/loading_day.json";
    }

    // playState: 0 paused, 1 loading, 2 playing
    public void updatePlayIconState(int playState, final boolean fromUser) {
        // A playState outside 0..2 hides all three views and then matches none of the branches
        // below.
        pauseView.setVisibility(playState == 0 ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(playState == 1 ? View.VISIBLE : View.GONE);
        playView.setVisibility(playState == 2 ? View.VISIBLE : View.GONE);
        LogUtils.e("PlayerAnimHelper", "updatePlayIconState:" + getStateText(playState) + ", fromUser= " + this.fromUser);
        if (playState == 0) {
            if (this.fromUser) {
                this.fromUser = false;
                pauseView.playAnimation();
            } else {
                // setProgress(1) shows the final frame without animating, for changes not started
                // by the user.
                pauseView.setProgress(1);
            }
            // Stops the looping loading animation once its view has been hidden.
            if (loadingView.isAnimating()) {
                loadingView.cancelAnimation();
            }
        } else if (playState == 1) {
            loadingView.playAnimation();
        } else if (playState == 2) {
            if (this.fromUser) {
                this.fromUser = false;
                playView.playAnimation();
            } else {
                playView.setProgress(1);
            }
            if (loadingView.isAnimating()) {
                loadingView.cancelAnimation();
            }
        }
    }

    /**
     * Maps a state code to a log label. Any value other than 0 or 2 gets the loading label.
     */
    private static String getStateText(int playState) {
        return playState == 0 ? "暂停中" : playState == 2 ? "播放中" : "加载中";
    }
}
