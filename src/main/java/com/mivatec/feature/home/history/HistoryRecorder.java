/*
 * Turns a playing song into a saved reading-history record. The public entry points queue
 * buildRecord on a worker thread through TaskManager. buildRecord resolves the book and chapter
 * ids from the song and loads the book with its chapter list from BookCacheManager. It then reuses
 * or creates the record for that book, fills in the chapter, a progress percentage and a play
 * duration of zero, and writes it through ReadHistoryDbControl.
 */
package com.mivatec.feature.home.history;

import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.BookResult;
import com.mivatec.feature.bean.Chapter;
import com.mivatec.feature.cache.BookCacheManager;
import com.mivatec.feature.home.history.db.ReadHistoryDbControl;
import com.mivatec.feature.home.history.db.ReadHistoryInfo;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.List;

public class HistoryRecorder {

    public static void saveReadHistory(final SongInfo songInfo) {
        if (songInfo == null) {
            return;
        }

        new TaskManager("save read History")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object o) {
                        buildRecord(songInfo, 0);
                        return null;
                    }
                }).execute();
    }

    /**
     * Saves only when the current song is the same object as the last entry of the play list; in
     * any other state it returns without queuing work.
     */
    public static void saveCurrentPlaying() {
        List<SongInfo> list = MusicManager.get().getPlayList();
        SongInfo currSong = MusicManager.get().getCurrPlayingMusic();
        if (currSong == null || list == null || list.isEmpty() || list.get(list.size() - 1) != currSong) {
            return;
        }

        new TaskManager("save read History")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object o) {
                        buildRecord(currSong, 0);
                        return null;
                    }
                }).execute();
    }

    /**
     * Returns null without writing when the book id is invalid or the cached book is missing or
     * empty; readType is always set to 1 here.
     */
    private static ReadHistoryInfo buildRecord(SongInfo info, int duration) {
        ReadHistoryInfo result = null;
        int bookId = FeatureHelper.getBookIdFromSong(info);
        int chapterId = FeatureHelper.getChapterIdFromSong(info);
        if (FeatureHelper.isValidId(bookId)) {
            BookResult bookResult = BookCacheManager.getInstance().getBookPreferCache(bookId);
            if (bookResult == null || bookResult.isEmpty()) {
                return null;
            }

            BookInfo bookInfo = bookResult.getBookInfo();
            List<Chapter> list = bookResult.getItems();

            result = findOrCreateRecord(bookInfo);
            result.setReadCid(chapterId);
            result.setPlaySecond(duration);
            result.setReadType(1);
            result.setReadPercent(computeProgress(list, chapterId));

            ReadHistoryDbControl.getInstance().saveOrUpdate(result);
        }

        return result;
    }

    private static int computeProgress(List<Chapter> chapters, int currChapterId) {
        if (chapters == null || chapters.isEmpty()) {
            return 0;
        }

        // a chapter that is not in the list counts as the first one
        int index = 1;
        int size = chapters.size();
        for (int i = 0; i < size; i++) {
            Chapter chapter = chapters.get(i);
            if (chapter.getId() == currChapterId) {
                index = i + 1;
                break;
            }
        }

        // The percentage uses the 1-based position and integer division: chapter 3 of 8 gives 3 *
        // 100 / 8 = 37, and the last chapter gives 100.
        return index * 100 / size;
    }

    public static ReadHistoryInfo findOrCreateRecord(BookInfo info) {
        // An existing record is looked up by the book id as a string and returned with its earlier
        // fields; only a new record gets name, cover and author from the book info.
        ReadHistoryInfo record = ReadHistoryDbControl.getInstance().getLatestByBookId(String.valueOf(info.getBookID()));
        if (record == null) {
            record = new ReadHistoryInfo();
            record.setBookId(info.getBookID());
            record.setBookName(info.getBookName());
            record.setImageUrl(info.getCoverUrl());
            record.setAuthorName(info.getAuthorName());
        }

        return record;
    }
}
