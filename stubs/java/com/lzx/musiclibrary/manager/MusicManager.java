/*
 * Stand-in for the lzx MusicLibrary audio player library (com.lzx.musiclibrary), which no registry
 * serves: a small replacement written from the calls this project makes. The app's entry to the
 * player: it hands each call to the one in-process PlayControlImpl.
 */
package com.lzx.musiclibrary.manager;

import com.lzx.musiclibrary.aidl.listener.OnPlayerEventListener;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.control.PlayControlImpl;

import java.util.List;

/**
 * Holds one PlayControlImpl, made with the class, and hands each player call to it in the same
 * process; isPlaying and isPaused compare its state with PlayControlImpl's constants.
 */
public class MusicManager {
    private static final MusicManager sInstance = new MusicManager();
    private final PlayControlImpl controller = new PlayControlImpl();

    private MusicManager() {
    }

    public static MusicManager get() {
        return sInstance;
    }

    public static boolean isPlaying() {
        return sInstance.getStatus() == PlayControlImpl.STATE_PLAYING;
    }

    public static boolean isPaused() {
        return sInstance.getStatus() == PlayControlImpl.STATE_PAUSED;
    }

    /** The player behind this manager, for MusicLibrary and MusicService. */
    public PlayControlImpl getController() {
        return controller;
    }

    public void addPlayerEventListener(OnPlayerEventListener listener) {
        controller.addPlayerEventListener(listener);
    }

    public void removePlayerEventListener(OnPlayerEventListener listener) {
        controller.removePlayerEventListener(listener);
    }

    public SongInfo getCurrPlayingMusic() {
        return controller.getCurrPlayingMusic();
    }

    public List<SongInfo> getPlayList() {
        return controller.getPlayList();
    }

    public void setPlayList(List<SongInfo> list) {
        controller.setPlayList(list);
    }

    public void playMusic(List<SongInfo> list, int index) {
        controller.playMusic(list, index);
    }

    public void pauseMusic() {
        controller.pauseMusic();
    }

    public void resumeMusic() {
        controller.resumeMusic();
    }

    public void stopMusic() {
        controller.stopMusic();
    }

    public void stopNotification() {
        controller.stopNotification();
    }

    public void reset() {
        controller.reset();
    }

    public boolean hasNext() {
        return controller.hasNext();
    }

    public boolean hasPre() {
        return controller.hasPre();
    }

    public void playNext() {
        controller.playNext();
    }

    public void playPre() {
        controller.playPre();
    }

    public void seekTo(int position) {
        controller.seekTo(position);
    }

    public long getProgress() {
        return controller.getProgress();
    }

    public int getDuration() {
        return controller.getDuration();
    }

    public int getStatus() {
        return controller.getState();
    }

    public void setPlayMode(int mode) {
        controller.setPlayMode(mode);
    }

    public void setPlaybackParameters(float speed, float pitch) {
        controller.setPlaybackParameters(speed, pitch);
    }
}
