/*
 * Feeds player events into read-time tracking and analytics. Starting playback begins a play
 * record for the current song's book, while a pause or the start of async loading pauses it. A
 * song switch, completion, stop or error ends it. Both a switch and a start pass the song's
 * chapter to ReadTimeManager through reportSongStats.
 */
package com.mivatec.feature.player;

import com.lzx.musiclibrary.aidl.listener.OnPlayerEventListener;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.readtime.ReadTimeManager;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;

import java.util.HashMap;

public class PlayerEventReporter implements OnPlayerEventListener {

    @Override public void onMusicSwitch(SongInfo song) {
        HashMap<String, String> data = new HashMap<>(2);
        data.put("cid", song.getSongId());
        data.put("bid", song.getArtistId());
        UTRecordApi.record("page_player", "page_switch", data);

        // Stops the running play record before the new song's chapter is passed on.
        ReadTimeManager.getInstance().stopPlayRecord();
        reportSongStats(song);
    }

    @Override public void onPlayerStart() {
        // The book id comes from the song the MusicManager reports as playing now, not from an
        // argument.
        SongInfo song = MusicManager.get().getCurrPlayingMusic();
        int bookId = FeatureHelper.getBookIdFromSong(song);
        ReadTimeManager.getInstance().startPlayRecord(bookId);
        reportSongStats(song);
    }

    @Override public void onPlayerPause() {
        ReadTimeManager.getInstance().pausePlayRecord();
    }

    @Override public void onPlayCompletion() {
        ReadTimeManager.getInstance().stopPlayRecord();
    }

    @Override public void onPlayerStop() {
        ReadTimeManager.getInstance().stopPlayRecord();
    }

    @Override public void onError(String errorMsg) {
        ReadTimeManager.getInstance().stopPlayRecord();
    }

    @Override public void onAsyncLoading(boolean isLoading) {
        // Only the start of loading pauses; loading finishing does nothing here.
        if (isLoading) {
            ReadTimeManager.getInstance().pausePlayRecord();
        }
    }

    /**
     * Shared by onMusicSwitch and onPlayerStart so that both report the chapter the same way.
     */
    private void reportSongStats(SongInfo song) {
        int chapterId = FeatureHelper.getChapterIdFromSong(song);
        ReadTimeManager.getInstance().onPlayChapter(chapterId);
    }

}
