/*
 * Stand-in for the lzx MusicLibrary audio player library (com.lzx.musiclibrary), which no registry
 * serves: a small replacement written from the calls this project makes. Player events, delivered
 * on the main thread.
 */
package com.lzx.musiclibrary.aidl.listener;

import com.lzx.musiclibrary.aidl.model.SongInfo;

public interface OnPlayerEventListener {

    /** Another item of the play list became the current one. */
    void onMusicSwitch(SongInfo music);

    void onPlayerStart();

    void onPlayerPause();

    /** The current item played to its end (called before any automatic move to the next). */
    void onPlayCompletion();

    void onPlayerStop();

    void onError(String errorMsg);

    /** False when loading of the current item starts, true when it is ready to play. */
    void onAsyncLoading(boolean isFinishLoading);
}
