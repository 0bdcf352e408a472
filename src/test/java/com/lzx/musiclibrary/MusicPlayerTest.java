package com.lzx.musiclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lzx.musiclibrary.aidl.listener.OnPlayerEventListener;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;
import com.lzx.musiclibrary.receiver.PlayerReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private final List<String> events = new ArrayList<>();
    private final OnPlayerEventListener recorder = new OnPlayerEventListener() {
        @Override public void onMusicSwitch(SongInfo music) { events.add("switch " + music.getSongId()); }
        @Override public void onPlayerStart() { events.add("start"); }
        @Override public void onPlayerPause() { events.add("pause"); }
        @Override public void onPlayCompletion() { events.add("completion"); }
        @Override public void onPlayerStop() { events.add("stop"); }
        @Override public void onError(String errorMsg) { events.add("error"); }
        @Override public void onAsyncLoading(boolean isFinishLoading) { events.add(isFinishLoading ? "loaded" : "loading"); }
    };

    @After
    public void tearDown() {
        MusicManager.get().reset();
        MusicManager.get().removePlayerEventListener(recorder);
    }

    private static SongInfo song(String id, int duration) {
        SongInfo song = new SongInfo();
        song.setSongId(id);
        song.setSongUrl("/sdcard/audio/" + id + ".m4a");
        // the host's media: a file of that length, ready 100 ms after prepareAsync
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getSongUrl()),
                new ShadowMediaPlayer.MediaInfo(duration, 100));
        return song;
    }

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsPausesSeeksAndMovesOnThroughTheList() {
        List<SongInfo> list = Arrays.asList(song("11", 60000), song("12", 30000));
        MusicManager manager = MusicManager.get();
        manager.addPlayerEventListener(recorder);
        manager.setPlayMode(4);

        manager.playMusic(list, 0);
        assertEquals(2, manager.getStatus());
        runFor(100);
        assertEquals(Arrays.asList("switch 11", "loading", "loaded", "start"), events);
        assertTrue(MusicManager.isPlaying());
        assertEquals(60000, manager.getDuration());
        assertTrue(manager.hasNext());
        assertFalse(manager.hasPre());

        runFor(5000);
        manager.pauseMusic();
        assertTrue(MusicManager.isPaused());
        assertEquals(5000, manager.getProgress());
        manager.seekTo(58000);
        runFor(10);
        assertEquals(58000, manager.getProgress());

        events.clear();
        manager.resumeMusic();
        runFor(2000);
        // the first item ends and the second one starts by itself
        assertEquals(Arrays.asList("start", "completion", "switch 12", "loading"), events);
        runFor(100);
        assertSame(list.get(1), manager.getCurrPlayingMusic());
        assertEquals(3, manager.getStatus());
        assertFalse(manager.hasNext());

        // the notification's actions, through the tree's PlayerReceiver
        Robolectric.buildService(MusicService.class).create();
        PlayerReceiver receiver = new PlayerReceiver();
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.lzx.nicemusic.play_pause"));
        assertEquals(4, manager.getStatus());
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.lzx.nicemusic.prev"));
        runFor(100);
        assertSame(list.get(0), manager.getCurrPlayingMusic());
        assertEquals(3, manager.getStatus());
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.lzx.nicemusic.close"));
        assertEquals(5, manager.getStatus());
    }
}
