/*
 * Static helpers around the music library: one-time setup with a play cache and a notification
 * that opens PlayerActivity, adding a player event listener, releasing or stopping playback with
 * exceptions logged, and building a SongInfo playlist from a book's chapters. When the book's
 * download record has UI state 6, song URLs are swapped for existing local audio files, both while
 * building the playlist and later through refreshPlayList on the live playlist.
 */
package com.mivatec.feature.player;

import android.text.TextUtils;

import com.lzx.musiclibrary.aidl.model.AlbumInfo;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.cache.CacheConfig;
import com.lzx.musiclibrary.manager.MusicLibrary;
import com.lzx.musiclibrary.manager.MusicManager;
import com.lzx.musiclibrary.notification.NotificationCreater;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.bean.BookResult;
import com.mivatec.feature.bean.Chapter;
import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.mivatec.feature.bookdownload.BookDownloadStateInfo;
import com.mivatec.feature.cache.BookCachePaths;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.utils.APIUtils;
import com.melnetro.android.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerHelper {

    /**
     * synchronized only serializes concurrent calls; each call still adds a new
     * PlayerEventReporter, so callers decide how often listeners pile up.
     */
    private synchronized static void addPlayerListener() {
        MusicManager.get().addPlayerEventListener(new PlayerEventReporter());
    }

    public static void initMusicLibrary() {
        CacheConfig cacheConfig = new CacheConfig.Builder()
                .setOpenCacheWhenPlaying(true)
                .setCachePath(BookCachePaths.getPlayCacheDir())
                .build();

        NotificationCreater creater = new NotificationCreater.Builder()
                .setTargetClass(PlayerActivity.class.getName())
                .setCreateSystemNotification(true)
                .build();

        // Enables automatic advance to the next song and uses the cache and notification settings
        // built above.
        new MusicLibrary.Builder(MelneTroApplication.getAppContext())
                .setAutoPlayNext(true)
                .setNotificationCreater(creater)
                .setCacheConfig(cacheConfig)
                .build()
                .init();
    }

    public static void initPlayerListener() {
        addPlayerListener();
    }

    public static void releasePlayer() {
        try {
            // Any exception from the reset is logged and swallowed, so callers never see a
            // failure.
            MusicManager.get().reset();
        } catch (Exception e) {
            LogUtils.e("PlayerHelper", "释放音频服务异常" + e);
        }
    }

    public static void stopPlayback() {
        try {
            // Both calls share one try, so if stopMusic throws, stopNotification is skipped and
            // only a log line is written.
            MusicManager.get().stopMusic();
            MusicManager.get().stopNotification();
        } catch (Exception e) {
            LogUtils.e("PlayerHelper", "停止播放失败");
        }
    }

    /**
     * Maps each chapter to one SongInfo in catalog order: the chapter id becomes the song id, and
     * the book's name and id become the artist and artist id. fillDownloadPaths later reads that
     * artist id as the book id. An empty result yields an empty list.
     */
    public static List<SongInfo> buildPlayList(BookResult bookResult) {
        List<SongInfo> playlist = new ArrayList<>();
        if (bookResult.isEmpty()) {
            return playlist;
        }

        int total = bookResult.getItems().size();
        int bookId = bookResult.getBookInfo().getBookID();
        String userId = AccountActions.getUserId();

        BookDownloadStateInfo recordInfo = BookDownloadManager.getInstance().getBookRecord(String.valueOf(bookId));
        // The download state is looked up once for the whole book, and local paths are tried for
        // every chapter only when the record's UI state is 6.
        boolean isDownload = recordInfo != null && recordInfo.getUiState() == 6;

        Chapter chapter;
        SongInfo song;
        for (int i = 0; i < total; i++) {
            chapter = bookResult.getItems().get(i);
            song = new SongInfo();
            song.setSongId(String.valueOf(chapter.getId()));
            song.setSongUrl(chapter.getAudioUrl());

            if (isDownload) {
                // The returned change flag is not needed while building, since the song is new.
                fillDownloadPath(song, userId, String.valueOf(bookId), String.valueOf(chapter.getId()));
            }

            song.setSongCover(bookResult.getBookInfo().getCoverUrl());
            song.setSongName(chapter.getName());
            song.setArtist(bookResult.getBookInfo().getBookName());
            song.setArtistId(String.valueOf(bookResult.getBookInfo().getBookID()));

            AlbumInfo info = new AlbumInfo();
            info.setAlbumName(bookResult.getBookInfo().getBookName());
            info.setAlbumCover(bookResult.getBookInfo().getCoverUrl());
            song.setAlbumInfo(info);

            playlist.add(song);
        }

        return playlist;
    }

    /**
     * Replaces the URL only when the local file exists and its absolute path differs from the
     * current URL, returning true when it did; e.g. a remote URL with an existing file becomes the
     * file path, and a second call on the same song returns false.
     */
    private static boolean fillDownloadPath(SongInfo song, String userId, String bookId, String chapterId) {
        boolean isChanged = false;
        String downloadPath = BookCachePaths.buildAudioFilePath(userId, bookId, chapterId);

        File file = new File(downloadPath);

        if (!TextUtils.equals(song.getSongUrl(), file.getAbsolutePath()) && file.exists()) {
            song.setSongUrl(file.getAbsolutePath());
            isChanged = true;

            LogUtils.e("PlayerHelper", "   fill Download Path : " + song.getSongUrl());
        }

        return isChanged;
    }

    public static boolean fillDownloadPaths(List<SongInfo> playList) {
        boolean isChanged = false;
        if (playList == null || playList.isEmpty()) {
            return isChanged;
        }

        LogUtils.e("PlayerHelper", "fillDownloadPath start: " + playList.size());
        String userId = AccountActions.getUserId();
        // The book id comes from the first song's artist id, so the whole list is treated as
        // belonging to one book.
        String bookId = playList.get(0).getArtistId();

        // 查找改本书是否已经下载
        BookDownloadStateInfo recordInfo = BookDownloadManager.getInstance().getBookRecord(bookId);
        boolean isDownload = recordInfo != null && recordInfo.getUiState() == 6;
        if (isDownload) {
            for (SongInfo song : playList) {
                // The call is placed before the || so it runs for every song; with the order
                // swapped, songs after the first change would be skipped.
                isChanged = fillDownloadPath(song, userId, bookId, song.getSongId()) || isChanged;
            }

            LogUtils.e("PlayerHelper", "fillDownloadPath end， isChanged= " + isChanged);
        }
        return isChanged;
    }

    /**
     * Works on the library's current playlist: it does nothing when that list is empty or belongs
     * to another book, compared as strings via the first song, and otherwise fills local paths and
     * sets the list back even when nothing changed.
     */
    public static void refreshPlayList(String bookId) {
        List<SongInfo> playList = MusicManager.get().getPlayList();
        if (playList == null || playList.isEmpty()) {
            return;
        }

        if (!TextUtils.equals(String.valueOf(FeatureHelper.getBookIdFromSong(playList.get(0))), bookId)) {
            return;
        }

        fillDownloadPaths(playList);
        MusicManager.get().setPlayList(playList);
    }

    public static boolean isKitKatSupported() {
        return APIUtils.hasKitKat();
    }
}
