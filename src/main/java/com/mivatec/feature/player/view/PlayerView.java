/*
 * Runs an audio player screen: a cover, a title, a chapter line, a seek bar and transport buttons
 * that send commands to the shared MusicManager. The view also listens to MusicManager's player
 * events to keep its icons and progress in step. setDataController must be called before
 * initPlayerControlState or resetPlayer; resetPlayer loads the playlist, either continues the
 * current book or starts another, then refreshes the UI. A seeking flag, shared by the seek bar
 * listener and the periodic progress task, stops a user drag from being overwritten. onDestroy
 * removes the listener and the progress task and records exit statistics.
 */
package com.mivatec.feature.player.view;

import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bravadex.android.core.imageloader.api.NetImageView;
import com.lzx.musiclibrary.aidl.listener.OnPlayerEventListener;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;
import com.lzx.musiclibrary.manager.TimerTaskManager;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.ScreenLayout;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.DeclaimerInfo;
import com.mivatec.feature.player.PlayerActivity;
import com.mivatec.feature.player.PlayerHelper;
import com.mivatec.feature.player.callback.PlayerTextCallback;
import com.mivatec.feature.player.callback.PlayerVisibilityCallback;
import com.mivatec.feature.player.controller.PlayCompletePresenter;
import com.mivatec.feature.player.controller.PlayerAnimHelper;
import com.mivatec.feature.player.timer.SleepTimerManager;
import com.mivatec.feature.read.ReadDataManager;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerView extends RelativeLayout implements View.OnClickListener, OnPlayerEventListener, PlayerTextCallback {
    private static final String TAG = "PlayerView";
    private NetImageView coverView;
    private PlayerSeekBar seekBar;

    private TextView titleView;
    private TextView chapterView;
    private DeclaimerBannerView declaimerBanner;
    private PlayFinishTipsView playFinishTips;

    private ImageView goBackIcon;
    private ImageView forwardIcon;
    private ImageView preIcon;
    private ImageView nextIcon;
    private View playContainer;

    private LottieAnimationView playIcon;
    private LottieAnimationView pauseIcon;
    private LottieAnimationView loadingIcon;

    private MusicManager musicManager;
    private TimerTaskManager timerTaskManager;
    private ReadDataManager mDataController;
    /**
     * Set by either setPlayerViewListener or initPlayerControlState; whichever runs last wins. It
     * must be non-null before a banner click or a delayed completion check, because both call it
     * directly.
     */
    private PlayerVisibilityCallback playerEventListener;

    private PlayerAnimHelper playerControlState;
    private PlayerActivity activity;
    /**
     * True while the user drags the thumb. The progress task reads it so that it skips updates
     * during a drag.
     */
    private boolean seeking = false;
    /**
     * Stays -1 until syncSpeed runs. onDestroy compares it with the stored speed: if the view was
     * opened at 1.0 and the setting is 1.5 at exit, a speed event is recorded.
     */
    private float lastSpeed = -1;

    public void setPlayerViewListener(PlayerVisibilityCallback listener) {
        playerEventListener = listener;
    }

    public void initPlayerControlState() {
        // Uses activity and mDataController, so it must run after the constructor and after
        // setDataController.
        playerEventListener = new PlayCompletePresenter(activity, mDataController, this);

    }

    public PlayerView(PlayerActivity context) {
        this(context, null);
    }

    public PlayerView(PlayerActivity context, AttributeSet attrs) {
        super(context, attrs);
        // The MusicManager instance is shared through MusicManager.get(), while each view creates
        // its own TimerTaskManager.
        musicManager = MusicManager.get();
        timerTaskManager = new TimerTaskManager();

        initViews(context);
    }

    private void initViews(PlayerActivity context) {
        this.activity = context;
        LayoutInflater.from(context).inflate(R.layout.md_view_audio_player, this, true);

        coverView = findViewById(R.id.player_cover);
        seekBar = findViewById(R.id.player_progress);
        titleView = findViewById(R.id.player_title);
        chapterView = findViewById(R.id.player_chapter_des);
        declaimerBanner = findViewById(R.id.declaimer_banner);
        playFinishTips = findViewById(R.id.play_finish_tips_view);

        declaimerBanner.setVisibility(GONE);


        TextViewUtils.applyYanSJWFont(titleView);


        goBackIcon = findViewById(R.id.player_icon_goback);
        preIcon = findViewById(R.id.player_icon_pre);
        playContainer = findViewById(R.id.player_play_container);
        playIcon = findViewById(R.id.player_icon_play);
        loadingIcon = findViewById(R.id.player_icon_loading);
        pauseIcon = findViewById(R.id.player_icon_pause);
        nextIcon = findViewById(R.id.player_icon_next);
        forwardIcon = findViewById(R.id.player_icon_forward);

        // The cover height is written into its existing params before the first layout. It takes
        // the value of ScreenLayout.getWidth64Percent for this activity.
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.height = ScreenLayout.getWidth64Percent(activity);


        goBackIcon.setOnClickListener(this);
        preIcon.setOnClickListener(this);
        playContainer.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        declaimerBanner.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Calls to setProgress from code arrive with fromUser false, which clears the
                // flag; only touch changes set it.
                seeking = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens once, on release, not on every drag step. The flag is cleared
                // only after seekProgress has set the bar to the clamped position.
                seekProgress(seekBar.getProgress());
                seeking = false;

                playFinishTips.hideTips();
                UTRecordApi.record("page_player", "player_progres");


            }
        });

        playerControlState = new PlayerAnimHelper();

        playerControlState.setViews(pauseIcon, loadingIcon, playIcon);

        musicManager.addPlayerEventListener(this);
        musicManager.setPlayMode(4);
        timerTaskManager.setUpdateProgressTask(new Runnable() {
            @Override
            public void run() {
                // While the user holds the thumb, the task leaves the bar alone so it does not
                // jump back to the playing position.
                if (!seeking) {
                    syncProgress();
                }
            }
        });

        // MusicManager is shared and may already be playing or loading, so the play button
        // reflects its current status straight away.
        updatePlayerUIState();

    }

    /**
     * Requires setDataController first, and expects getBookInfo and loadPlayList to return
     * non-null values.
     */
    public void resetPlayer() {
        BookInfo bookInfo = mDataController.getBookInfo();
        LogUtils.i(TAG, "   resetPlayer: " + bookInfo.getBookName());

        coverView.setImageUrl(bookInfo.getCoverUrl());

        titleView.setText(bookInfo.getBookName());

        playFinishTips.hideTips();

        List<SongInfo> songInfoList = mDataController.loadPlayList();

        // With an empty catalog, playback stops and the UI refresh and the enter event are
        // skipped.
        if (songInfoList.isEmpty()) {
            LogUtils.e(TAG, "   resetPlayer: catalog is empty, stop play");
            musicManager.stopMusic();
        } else {
            // The stored speed is applied before the code chooses between continuing and starting
            // a book, in both cases.
            syncSpeed();
            SongInfo current = MusicManager.get().getCurrPlayingMusic();
            boolean isOtherBook = false;
            // A current song from another book means a new book is being opened.
            int id = FeatureHelper.getBookIdFromSong(current);
            // For example, a current song whose book id is 12 while bookInfo holds 15 marks
            // another book.
            if (id != bookInfo.getBookID()) {
                isOtherBook = true;
            }

            if (!isOtherBook) {
                List<SongInfo> playList = MusicManager.get().getPlayList();
                // For the same book, the manager's list is written back only when
                // fillDownloadPaths returns true.
                if (PlayerHelper.fillDownloadPaths(playList)) {
                    MusicManager.get().setPlayList(playList);
                }
            }

            if (isOtherBook) {
                // With no valid chapter index, playback starts from the first song in the freshly
                // loaded list.
                if (!FeatureHelper.isValidId(mDataController.getChapterIndex())) {
                    musicManager.playMusic(songInfoList, 0);
                    current = songInfoList.get(0);
                    LogUtils.e(TAG, "   resetPlayer: play book" + current.getSongName());
                } else {
                    // playSong returns the first song when the chapter id is not in the list, so
                    // current matches the song that is played.
                    current = playSong(mDataController.getChapterIndex(), mDataController.getChapterOffset());
                }
                musicManager.resumeMusic();

                // Starting another book cancels any running SleepTimerManager timer.
                cancelSpeedAnimator();

            } else {
                // For the same book, playback resumes only if it is not already playing, so the
                // current position is kept.
                if (!MusicManager.isPlaying()) {
                    musicManager.resumeMusic();
                    LogUtils.e(TAG, "   resetPlayer: resume play");
                } else {
                    LogUtils.e(TAG, "   resetPlayer: is playing");
                }
            }
            refreshUi(current);


            HashMap<String, String> extra = new HashMap<>(2);
            extra.put("cid", current.getSongId());
            extra.put("bid", String.valueOf(bookInfo.getBookID()));
            UTRecordApi.record("page_player", "listen_enter", extra);
        }


    }

    private void cancelSpeedAnimator() {
        if (SleepTimerManager.getInstance().isRunning()) {
            SleepTimerManager.getInstance().cancel();
        }
    }


    /**
     * Reads the stored speed, applies it and remembers it in lastSpeed for the comparison in
     * onDestroy.
     */
    private void syncSpeed() {
        ReaderSettings settings = ReaderSettings.getInstance(activity);
        float p = settings.getSpeed();
        setSpeed(p);
        lastSpeed = p;
    }


    @Override
    public void setSpeed(float speed) {
        // The speed is passed to MusicManager only when isKitKatSupported returns true. lastSpeed
        // is updated in syncSpeed either way.
        if (PlayerHelper.isKitKatSupported()) {
            musicManager.setPlaybackParameters(speed, ReaderSettings.sPlaySpeed);
        }
    }


    /**
     * Progress 0 means no follow-up seek is posted.
     */
    public SongInfo playSongById(int chapterId) {
        return playSong(chapterId, 0);
    }


    /**
     * Returns the matched song, or the first song when no id matches. Returns null only when the
     * data controller's play list is null or empty.
     */
    public SongInfo playSong(final int chapterId, final int progress) {
        List<SongInfo> songInfoList = mDataController.getPlayList();
        if (songInfoList == null || songInfoList.isEmpty()) {
            return null;
        }
        int size = songInfoList.size();
        // falls back to the first song when the chapter is not in the list
        int idx = 0;
        SongInfo chapter = songInfoList.get(0);
        for (int i = 0; i < size; ++i) {
            SongInfo songInfo = songInfoList.get(i);
            // Song ids are compared as strings, so chapterId 42 matches the id "42".
            if (TextUtils.equals(songInfo.getSongId(), String.valueOf(chapterId))) {
                idx = i;
                chapter = songInfo;
                break;
            }
        }
        if (idx >= 0) {
            musicManager.playMusic(songInfoList, idx);
            if (progress > 0) {
                // The seek is posted so it runs on a later message-queue turn, after this
                // playMusic call. seekProgress then clamps it to the duration at that moment.
                post(new Runnable() {
                    @Override
                    public void run() {
                        seekProgress(progress);
                    }
                });
            }
        }
        return chapter;
    }

    /**
     * Sets the bar's maximum and position from the manager and starts periodic progress updates.
     * It then writes the chapter line and passes the declaimer info, or null when there is no book
     * data, to the banner.
     */
    private void refreshUi(SongInfo songInfo) {
        seekBar.setMax(getCurrentDuration());

        int progress = (int) musicManager.getProgress();
        seekBar.setProgress(progress);


        updatePlayerUIState();

        timerTaskManager.scheduleSeekBarUpdate();


        updateChapterInfo(songInfo);

        DeclaimerInfo declaimerInfo = mDataController.getBookData() == null ? null : mDataController.getBookData().getDeclaimerInfo();

        declaimerBanner.setDeclaimerInfo(declaimerInfo);
    }


    private void syncProgress() {
        long progress = musicManager.getProgress();
        // The cast to int holds as long as the progress fits in an int.
        seekBar.setProgress((int) progress);
    }

    @Override
    public void onClick(View v) {
        LogUtils.i(TAG, "onClick: " + v.hashCode());
        //上一首
        if (v == preIcon) {
            // The statistics event is recorded even when there is no previous chapter to play.
            if (musicManager.hasPre()) {
                musicManager.playPre();
            }
            UTRecordApi.record("page_player", "player_reviouschapter");

        } else if (v == nextIcon) {
            if (musicManager.hasNext()) {
                musicManager.playNext();
            }
            UTRecordApi.record("page_player", "player_nextchapter");

        } else if (v == goBackIcon) {
            // Requests are clamped in seekProgress. For example, a progress of 10000 asks for
            // -5000 and lands at 0, and a forward skip near the end stops at the duration.
            seekProgress(musicManager.getProgress() - 15000);
            UTRecordApi.record("page_player", "player_revious15");

        } else if (v == forwardIcon) {
            seekProgress(musicManager.getProgress() + 15000);
            UTRecordApi.record("page_player", "player_next15");

        } else if (v == playContainer) {
            // The helper is told that the next icon change comes from a user tap before the play
            // state is toggled.
            playerControlState.setFromUser(true);
            if (MusicManager.isPlaying()) {
                musicManager.pauseMusic();
            } else {
                musicManager.resumeMusic();
            }
            UTRecordApi.record("page_player", "player_play");


        } else if (v == declaimerBanner) {
            playerEventListener.showDeclaimerDialog();
            UTRecordApi.record("page_player", "player_voiceactor");

        }
        // Every click, whatever view it came from, hides the play-finish tips.
        playFinishTips.hideTips();
    }

    /**
     * Clamps the request into the range from 0 to the duration. For example, with a duration of
     * 60000, a request of 70000 seeks to 60000. The bar is set at once rather than waiting for the
     * progress task.
     */
    private void seekProgress(long progress) {
        int progressInt = (int) progress;
        int realSeek = 0;

        if (progressInt < 0) {
            realSeek = 0;
        } else {
            int total = getCurrentDuration();
            if (progressInt > total) {
                realSeek = total;
            } else {
                realSeek = progressInt;
            }
        }


        LogUtils.i(TAG, "   seekProgress: " + progress + ",realSeek: " + realSeek + ", total: " + getCurrentDuration());
        musicManager.seekTo(realSeek);
        seekBar.setProgress(realSeek);
    }

    public void setDataController(ReadDataManager dataController) {
        this.mDataController = dataController;
    }

    public int getProgress() {
        long progress = musicManager.getProgress();
        return (int) progress;
    }


    /**
     * Maps the manager's status to an icon state for the helper. Status 3 gives icon state 2.
     * Status 2 gives icon state 1 and disables the play button. Any other status gives icon state
     * 0.
     */
    public void updatePlayerUIState() {
        int status = musicManager.getStatus();

        switch (status) {
            case 3:
                playContainer.setEnabled(true);
                playerControlState.updatePlayIconState(2, true);
                break;
            case 2: {
                playContainer.setEnabled(false);
                playerControlState.updatePlayIconState(1, true);
                break;
            }
            default: {
                playContainer.setEnabled(true);
                playerControlState.updatePlayIconState(0, true);
                break;
            }
        }

        LogUtils.i(TAG, "   updatePlayerUIState: " + status + ", clickable: " + playIcon.isClickable());

    }

    @Override
    public void onMusicSwitch(SongInfo songInfo) {
        LogUtils.d(TAG, "   onMusicSwitch..." + songInfo.getSongName() + ", " + songInfo.getSongUrl());
        updateChapterInfo(songInfo);
    }


    /**
     * The chapter number is the song's position in the manager's list plus one, so index 0 shows
     * as 1. A song not found in the list gives -1 and shows as 0. The previous and next buttons
     * are enabled from hasPre and hasNext.
     */
    private void updateChapterInfo(SongInfo songInfo) {
        List<SongInfo> songInfos = musicManager.getPlayList();
        if (songInfos != null && !songInfos.isEmpty()) {
            int chapterIndex = songInfos.indexOf(songInfo);
            preIcon.setEnabled(musicManager.hasPre());
            nextIcon.setEnabled(musicManager.hasNext());
            chapterView.setText(getResources().getString(R.string.play_book_chapter_info, chapterIndex + 1, songInfo.getSongName()));

        }
    }


    @Override
    public void onPlayerStart() {
        LogUtils.d(TAG, "   onPlayerStart...");
        // The bar's maximum is reset here because each started track can have its own duration.
        seekBar.setMax(getCurrentDuration());
        timerTaskManager.scheduleSeekBarUpdate();
        updatePlayerUIState();
    }


    @Override
    public void onPlayerPause() {
        LogUtils.d(TAG, "   onPlayerPause...");
        // Progress updates stop while paused and are scheduled again in onPlayerStart or
        // refreshUi.
        timerTaskManager.stopSeekBarUpdate();
        updatePlayerUIState();

    }

    @Override
    public void onPlayCompletion() {
        boolean hasNext = musicManager.hasNext();

        LogUtils.d(TAG, "   onPlayCompletion...hasNext= " + hasNext);
        // When hasNext is true, this method does nothing.
        if (!hasNext) {
            updatePlayerUIState();
            onPlayCompletionDelayed();
        }

    }

    private void onPlayCompletionDelayed() {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                boolean hasNext = musicManager.hasNext();
                int state = musicManager.getStatus();
                // The 300 ms delay lets the state settle. The callback fires only if there is
                // still no next song and the status is 7, 5 or 1.
                boolean isCompletionState = state == 7 || state == 5 || state == 1;
                LogUtils.d(TAG, "   onPlayCompletion...hasNext= " + hasNext + ", state=" + state);
                if (!hasNext && isCompletionState) {
                    playerEventListener.onPlayComplete();
                }
            }
        }, 300);
    }

    @Override
    public void onPlayerStop() {
    }

    @Override
    public void onError(String errorMsg) {
        LogUtils.e(TAG, "   onError..." + errorMsg);
        String tip = "";
        // Expects a current song to exist. An empty URL also resets the bar to 0; otherwise the
        // toast depends on whether the network is connected.
        if (TextUtils.isEmpty(musicManager.getCurrPlayingMusic().getSongUrl())) {
            tip = getResources().getString(R.string.play_url_error);
            seekBar.setProgress(0);
            seekBar.setMax(0);
        } else if (NetworkUtils.isNetworkConnected()) {
            tip = getResources().getString(R.string.play_error);
        } else {
            tip = getResources().getString(R.string.no_network);
        }
        ToastUtils.showToast(tip);
        updatePlayerUIState();
    }

    @Override
    public void onAsyncLoading(boolean isFinishLoading) {
        LogUtils.d(TAG, "   onAsyncLoading() isFinishLoading = " + isFinishLoading);
        // While loading, the play icon is refreshed. The two skip buttons stay disabled until
        // isFinishLoading is true.
        if (!isFinishLoading) {
            updatePlayerUIState();
        }
        goBackIcon.setEnabled(isFinishLoading);
        forwardIcon.setEnabled(isFinishLoading);

    }

    @Override
    public void onBookDownloaded() {

    }

    @Override
    public void showTip(String tip) {
        playFinishTips.showTips(tip);

    }


    public void applyNightMode(boolean isNightMode) {
        playerControlState.setNight(isNightMode);
        seekBar.setNightMode(isNightMode);
        coverView.setAlpha(isNightMode ? .5f : 1f);
        titleView.setTextColor(getResources().getColor(isNightMode ? R.color.reader_text_color_night : R.color.reader_text_color_day));
        chapterView.setTextColor(getResources().getColor(isNightMode ? R.color.reader_text_color_desc_night : R.color.reader_text_color_desc_day));
        goBackIcon.setImageResource(isNightMode ? R.drawable.player_icon_goback_night_selector : R.drawable.player_icon_goback_day_selector);
        preIcon.setImageResource(isNightMode ? R.drawable.player_icon_pre_night_selector : R.drawable.player_icon_pre_day_selector);
        nextIcon.setImageResource(isNightMode ? R.drawable.player_icon_next_night_selector : R.drawable.player_icon_next_day_selector);
        forwardIcon.setImageResource(isNightMode ? R.drawable.player_icon_forward_night_selector : R.drawable.player_icon_forward_day_selector);

        // Runs after setNight so the play icon is redrawn with the new mode.
        updatePlayerUIState();

        declaimerBanner.setNightMode(isNightMode);
        playFinishTips.setNightMode(isNightMode);
    }


    /**
     * Removes the progress task and this listener from the shared manager. A speed event is
     * recorded only if the stored speed differs from lastSpeed. The exit event carries cid and
     * bid, using the current song's artist id as bid, or no extras when there is no current song.
     */
    public void onDestroy() {
        timerTaskManager.onRemoveUpdateProgressTask();
        musicManager.removePlayerEventListener(this);

        ReaderSettings settings = ReaderSettings.getInstance(activity);
        float speed = settings.getSpeed();

        if (speed != lastSpeed) {
            Map<String, String> extra = new HashMap<>();
            extra.put("speed", String.valueOf(speed));
            UTRecordApi.record("page_player", "player_speed", extra);
        }
        SongInfo songInfo = musicManager.getCurrPlayingMusic();
        HashMap<String, String> extra = new HashMap<>(2);

        if (songInfo != null) {
            extra.put("cid", songInfo.getSongId());
            extra.put("bid", songInfo.getArtistId());
        }
        UTRecordApi.record("page_player", "listen_exit", extra);
    }

    /**
     * Parses the current song's artist id as the book id and its song id as the chapter id, then
     * saves them with the current progress.
     */
    public void saveReadHistory() {
        try {
            SongInfo songInfo = musicManager.getCurrPlayingMusic();
            if (songInfo != null) {
                int bookId = Integer.parseInt(songInfo.getArtistId());
                int chapterId = Integer.parseInt(songInfo.getSongId());
                mDataController.saveHistory(bookId, chapterId, getProgress());
            }
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    private int getCurrentDuration() {
        return musicManager.getDuration();
    }
}
