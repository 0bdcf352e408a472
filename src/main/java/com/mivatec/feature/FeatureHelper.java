/*
 * Small static helpers for feature screens. They check ids and pull book and chapter ids out of a
 * player SongInfo. They also tell whether an Activity is a reading, playback or catalog screen and
 * format share texts from string resources. The id parsers return -1 on failure, which the id
 * checks reject.
 */
package com.mivatec.feature;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.mivatec.feature.catalog.CatalogActivity;
import com.mivatec.feature.player.PlayerActivity;
import com.mivatec.feature.read.ReadBookActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.StringUtils;

public class FeatureHelper {

    /**
     * True only for ids above 0, so 0 and negatives, including the -1 the parsers return, are
     * rejected. isValidNumericId gives the same answer.
     */
    public static boolean isValidId(int id) {
        return id != -1 && id > 0;
    }

    public static boolean isValidNumericId(int id) {
        return id != -1 && id > 0;
    }

    /**
     * Reads the book id from the song's artist id. A null song or empty or non-numeric text gives
     * -1: "123" gives 123 and "abc" gives -1. The raw value is logged at error level under the
     * PlayerView tag.
     */
    public static int getBookIdFromSong(SongInfo song) {
        int bookId = -1;
        if (song != null && !TextUtils.isEmpty(song.getArtistId())) {
            LogUtils.e("PlayerView", "getBookId() : " + song.getArtistId());
            try {
                bookId = Integer.parseInt(song.getArtistId());
            } catch (Exception ignored) {

            }
        }
        return bookId;
    }

    /**
     * Same parsing and fallback to -1, but the chapter id comes from the song id.
     */
    public static int getChapterIdFromSong(SongInfo song) {
        int chapterId = -1;
        if (song != null && !TextUtils.isEmpty(song.getSongId())) {
            LogUtils.e("PlayerView", "getChapterId() : " + song.getSongId());
            try {
                chapterId = Integer.parseInt(song.getSongId());
            } catch (Exception ignored) {

            }
        }
        return chapterId;
    }

    /**
     * Catalog screens count here along with the reader and player.
     */
    public static boolean isReaderOrPlayerPage(Activity context) {
        return context instanceof ReadBookActivity
                || context instanceof PlayerActivity
                || context instanceof CatalogActivity;
    }

    public static String getShareWordText(Context context, String bookName) {
        return context.getResources().getString(R.string.share_book_word_content, bookName);
    }

    public static String getShareBookText(Context context, String bookName, String author) {
        // The author goes through StringUtils.optVal with an empty-string default before
        // formatting.
        return context.getResources().getString(R.string.share_book_content, bookName, StringUtils.optVal(author, ""));
    }

    public static String getShareBookListText(Context context, String bookList) {
        return context.getResources().getString(R.string.share_book_list_content, bookList);
    }

    public static String getShareMediaTitle(Context context, String bookName, String cardType) {
        return context.getResources().getString(R.string.share_book_media_title, bookName);
    }

    public static String getShareMediaContent(Context context, String bookName) {
        return context.getResources().getString(R.string.share_book_media_content, StringUtils.optVal(bookName, ""));
    }

}
