/*
 * Stand-in for the lzx MusicLibrary audio player library (com.lzx.musiclibrary), which no registry
 * serves: a small replacement written from the calls this project makes. The player itself: a play
 * list played in this process through android.media.MediaPlayer, its status, play mode and speed,
 * the listener calls, the system notification with its play/pause, previous, next and close
 * actions (handled by com.lzx.musiclibrary.receiver.PlayerReceiver), and the play cache.
 */
package com.lzx.musiclibrary.control;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lzx.musiclibrary.aidl.listener.OnPlayerEventListener;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.cache.CacheConfig;
import com.lzx.musiclibrary.notification.NotificationCreater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayControlImpl implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "PlayControlImpl";

    /** Status codes returned by getState. */
    public static final int STATE_IDLE = 1;
    public static final int STATE_ASYNC_LOADING = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOP = 5;
    public static final int STATE_ERROR = 6;
    public static final int STATE_ENDED = 7;

    /** Play modes for setPlayMode: repeat the current item, loop the list, or stop after the last. */
    public static final int PLAY_IN_SINGLE_LOOP = 1;
    public static final int PLAY_IN_LIST_LOOP = 3;
    public static final int PLAY_IN_ORDER = 4;

    /** Broadcasts sent by the notification's buttons. */
    public static final String ACTION_PLAY_PAUSE = "com.lzx.nicemusic.play_pause";
    public static final String ACTION_PREV = "com.lzx.nicemusic.prev";
    public static final String ACTION_NEXT = "com.lzx.nicemusic.next";
    public static final String ACTION_CLOSE = "com.lzx.nicemusic.close";

    private static final int NOTIFICATION_ID = 0x2e1a;
    private static final String CHANNEL_ID = "music_library";

    private final List<OnPlayerEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> cachingUrls = new HashSet<>();
    private List<SongInfo> playList = new ArrayList<>();
    private SongInfo currentSong;
    private int state = STATE_IDLE;
    private int playMode = PLAY_IN_ORDER;
    private boolean autoPlayNext = true;

    private MediaPlayer player;
    /** The player holds a prepared item: position, duration and start are valid. */
    private boolean prepared;
    /** Start as soon as the item is prepared; cleared by a pause during loading. */
    private boolean playWhenReady;
    /** A seek asked for while the item was still loading, applied once it is prepared. */
    private int pendingSeek;
    private float speed = 1f;
    private float pitch = 1f;

    private Context context;
    private NotificationCreater notificationCreater;
    private CacheConfig cacheConfig;

    /** Called once by MusicLibrary.init with the library's settings. */
    public void configure(Context context, boolean autoPlayNext, NotificationCreater notificationCreater,
                          CacheConfig cacheConfig) {
        this.context = context;
        this.autoPlayNext = autoPlayNext;
        this.notificationCreater = notificationCreater;
        this.cacheConfig = cacheConfig;
    }

    public void addPlayerEventListener(OnPlayerEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePlayerEventListener(OnPlayerEventListener listener) {
        listeners.remove(listener);
    }

    public int getState() {
        return state;
    }

    public SongInfo getCurrPlayingMusic() {
        return currentSong;
    }

    public List<SongInfo> getPlayList() {
        return playList;
    }

    /** Replaces the list; the current item keeps playing. */
    public void setPlayList(List<SongInfo> list) {
        playList = list == null ? new ArrayList<SongInfo>() : new ArrayList<>(list);
    }

    public void playMusic(List<SongInfo> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return;
        }
        playList = new ArrayList<>(list);
        playAt(index);
    }

    public void pauseMusic() {
        if (state == STATE_PLAYING) {
            player.pause();
        } else if (state == STATE_ASYNC_LOADING) {
            playWhenReady = false;
        } else {
            return;
        }
        setState(STATE_PAUSED);
        for (OnPlayerEventListener listener : listeners) {
            listener.onPlayerPause();
        }
    }

    public void resumeMusic() {
        if (state == STATE_PAUSED && !prepared) {
            // paused while loading: start when the item is ready
            playWhenReady = true;
            setState(STATE_ASYNC_LOADING);
            for (OnPlayerEventListener listener : listeners) {
                listener.onAsyncLoading(false);
            }
        } else if (prepared && (state == STATE_PAUSED || state == STATE_ENDED)) {
            startPlayer();
        } else if (state != STATE_PLAYING && state != STATE_ASYNC_LOADING && currentSong != null) {
            load(currentSong);
        }
    }

    public void stopMusic() {
        if (player == null || state == STATE_IDLE || state == STATE_STOP) {
            return;
        }
        player.reset();
        prepared = false;
        setState(STATE_STOP);
        for (OnPlayerEventListener listener : listeners) {
            listener.onPlayerStop();
        }
    }

    /** Stops and releases the player and forgets the list. */
    public void reset() {
        stopMusic();
        if (player != null) {
            player.release();
            player = null;
        }
        playList = new ArrayList<>();
        currentSong = null;
        setState(STATE_IDLE);
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        } else if (state == STATE_ASYNC_LOADING || state == STATE_PAUSED) {
            pendingSeek = position;
        }
    }

    /** Position in the current item, in milliseconds. */
    public long getProgress() {
        return prepared ? player.getCurrentPosition() : pendingSeek;
    }

    /** Length of the current item in milliseconds, 0 until it is prepared. */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public boolean hasNext() {
        if (playList.isEmpty()) {
            return false;
        }
        return playMode == PLAY_IN_LIST_LOOP || currentIndex() < playList.size() - 1;
    }

    public boolean hasPre() {
        if (playList.isEmpty()) {
            return false;
        }
        return playMode == PLAY_IN_LIST_LOOP || currentIndex() > 0;
    }

    public void playNext() {
        if (hasNext()) {
            playAt((currentIndex() + 1) % playList.size());
        }
    }

    public void playPre() {
        if (hasPre()) {
            int index = currentIndex();
            playAt(index <= 0 ? playList.size() - 1 : index - 1);
        }
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    /** Speed and pitch (1 = normal); they take effect on Android 6.0 and later. */
    public void setPlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
        if (state == STATE_PLAYING) {
            applyPlaybackParameters();
        }
    }

    public void stopNotification() {
        if (context != null) {
            getNotificationManager().cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (pendingSeek > 0) {
            mp.seekTo(pendingSeek);
        }
        pendingSeek = 0;
        for (OnPlayerEventListener listener : listeners) {
            listener.onAsyncLoading(true);
        }
        if (playWhenReady) {
            startPlayer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
        for (OnPlayerEventListener listener : listeners) {
            listener.onPlayCompletion();
        }
        // a listener may already have started something else
        if (!autoPlayNext || state != STATE_ENDED) {
            return;
        }
        if (playMode == PLAY_IN_SINGLE_LOOP) {
            load(currentSong);
        } else if (hasNext()) {
            playNext();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("MediaPlayer error " + what + ", " + extra);
        return true;
    }

    private int currentIndex() {
        return playList.indexOf(currentSong);
    }

    private void playAt(int index) {
        SongInfo song = playList.get(index);
        boolean switched = song != currentSong;
        currentSong = song;
        if (switched) {
            for (OnPlayerEventListener listener : listeners) {
                listener.onMusicSwitch(song);
            }
        }
        load(song);
    }

    private void load(SongInfo song) {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
        player.reset();
        prepared = false;
        playWhenReady = true;
        pendingSeek = 0;
        String url = song.getSongUrl();
        if (TextUtils.isEmpty(url)) {
            fail("no url for " + song.getSongName());
            return;
        }
        setState(STATE_ASYNC_LOADING);
        for (OnPlayerEventListener listener : listeners) {
            listener.onAsyncLoading(false);
        }
        try {
            player.setDataSource(getPlayPath(url));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail("cannot play " + url + ": " + e);
        }
    }

    private void startPlayer() {
        player.start();
        applyPlaybackParameters();
        setState(STATE_PLAYING);
        for (OnPlayerEventListener listener : listeners) {
            listener.onPlayerStart();
        }
    }

    private void applyPlaybackParameters() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
        }
    }

    private void fail(String message) {
        Log.e(TAG, message);
        prepared = false;
        setState(STATE_ERROR);
        for (OnPlayerEventListener listener : listeners) {
            listener.onError(message);
        }
    }

    private void setState(int newState) {
        state = newState;
        updateNotification();
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Shows the current item while it loads, plays or is paused; otherwise removes the notification. */
    private void updateNotification() {
        if (context == null || notificationCreater == null || !notificationCreater.isCreateSystemNotification()) {
            return;
        }
        NotificationManager manager = getNotificationManager();
        if (currentSong == null || (state != STATE_ASYNC_LOADING && state != STATE_PLAYING && state != STATE_PAUSED)) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "音频播放",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        boolean playing = state == STATE_PLAYING;
        builder.setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(currentSong.getSongName())
                .setContentText(currentSong.getArtist())
                .setOngoing(playing)
                .addAction(android.R.drawable.ic_media_previous, "上一首", getBroadcast(ACTION_PREV))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "暂停" : "播放", getBroadcast(ACTION_PLAY_PAUSE))
                .addAction(android.R.drawable.ic_media_next, "下一首", getBroadcast(ACTION_NEXT))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "关闭", getBroadcast(ACTION_CLOSE));
        String targetClass = notificationCreater.getTargetClass();
        if (!TextUtils.isEmpty(targetClass)) {
            Intent intent = new Intent();
            intent.setClassName(context, targetClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, getPendingIntentFlags()));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent getBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, getPendingIntentFlags());
    }

    private static int getPendingIntentFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * With the play cache on, a network item already in the cache plays from there; otherwise it
     * streams and a copy is downloaded into the cache for the next time.
     */
    private String getPlayPath(String url) {
        if (cacheConfig == null || !cacheConfig.isOpenCacheWhenPlaying()
                || TextUtils.isEmpty(cacheConfig.getCachePath()) || !url.startsWith("http")) {
            return url;
        }
        File cached = new File(cacheConfig.getCachePath(), getCacheName(url));
        if (cached.exists()) {
            return cached.getAbsolutePath();
        }
        startCaching(url, cached);
        return url;
    }

    private static String getCacheName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return String.valueOf(url.hashCode());
        }
    }

    private void startCaching(final String url, final File target) {
        synchronized (cachingUrls) {
            if (!cachingUrls.add(url)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File temp = new File(target.getPath() + ".tmp");
                HttpURLConnection connection = null;
                try {
                    target.getParentFile().mkdirs();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (!temp.renameTo(target)) {
                        temp.delete();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "cache failed for " + url + ": " + e);
                    temp.delete();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    synchronized (cachingUrls) {
                        cachingUrls.remove(url);
                    }
                }
            }
        }, "music-cache").start();
    }
}
