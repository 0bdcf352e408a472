/*
 * Coordinates two ReadTimeRecorder instances through one lazily created singleton: type 1 for
 * on-screen reading and type 2 for audio playback. The recorders hand off so that one book is not
 * counted twice: starting to read stops playback recording of the same book, and stopping reading
 * resumes playback recording if that book is still playing. For a sync or a finish check, the
 * recorders' unsaved duration and chapter ids are combined with the stored BookReadState and
 * compared against thresholds from ConfigSettings.
 */
package com.mivatec.feature.readtime;

import android.support.annotation.WorkerThread;

import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.action.handler.ConfigSettings;
import com.mivatec.feature.readstate.BookReadState;
import com.melnetro.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ReadTimeManager {
    private static ReadTimeManager instance;


    /**
     * Thresholds for checkReadFinished, read once at construction with defaults of 120 for time
     * and 3 for chapters.
     */
    private int minReadTime;
    private int minChapterCount;

    //阅读
    private ReadTimeRecorder readingRecorder = new ReadTimeRecorder(1);
    //播放
    private ReadTimeRecorder playingRecorder = new ReadTimeRecorder(2);

    private ReadTimeManager() {
        ConfigSettings settings = ConfigSettings.getInstance();
        minReadTime = settings.getInt("config_key_minTime", 120);
        minChapterCount = settings.getInt("config_key_minChapterCnt", 3);
    }

    public static ReadTimeManager getInstance() {
        if (instance == null) {
            instance = new ReadTimeManager();
        }
        return instance;
    }


    //**********************【阅读时长记录】***************************

    public void startReading(int bookId) {
        // startRecord first saves any data the reading recorder holds, then opens a new record for
        // this book.
        readingRecorder.startRecord(bookId);

        // Playback recording stops only when it tracks this same book and audio is playing.
        if (playingRecorder.getBookId() == bookId && MusicManager.isPlaying()) {
            //同一本书直接停止，避免阅读进播放路由，重复统计
            playingRecorder.stopRecord();
        }
    }

    public void onUserTouch() {
        readingRecorder.onTouch();
    }

    /**
     * The book id is read first so it can be compared with the book of the currently playing song.
     */
    public void onReadingStopped() {
        int bid = readingRecorder.getBookId();
        readingRecorder.stopRecord();

        if (MusicManager.isPlaying()) {
            SongInfo songInfo = MusicManager.get().getCurrPlayingMusic();
            if (songInfo != null) {
                int bookIdFromSong = FeatureHelper.getBookIdFromSong(songInfo);
                if (bid == bookIdFromSong) {
                    //背景播放和阅读第一本书时，阅读结束后从播放接着统计
                    playingRecorder.startRecord(bid);
                }
            }
        }
    }

    public void calculateReadingTime() {
        readingRecorder.calculateTime();
    }

    public void onChapterRead(int chapterId) {
        readingRecorder.onChapterRead(chapterId);
    }


//*******************【播放时长记录】*************************

    public void startPlayRecord(int bookId) {
        // While this book is being read, playback recording is refused, because the reading
        // recorder already counts that time.
        if (readingRecorder.getBookId() == bookId && readingRecorder.isReadingStarted()) {
            LogUtils.e("ReadTimeManager", "startRecordPlayTime: error ,book is in reading . bid = " + bookId);
            return;
        }
        playingRecorder.startRecord(bookId);
    }

    public void stopPlayRecord() {
        playingRecorder.stopRecord();
    }

    public void pausePlayRecord() {
        playingRecorder.pauseRecord();
    }

    public void onPlayChapter(int chapterId) {
        playingRecorder.onChapterRead(chapterId);
    }

//*******************【用户信息同步】*************************

    public long getUnsavedDuration(int bookId) {
        // Adds both recorders' unsaved durations when both track this book; for example, 40 from
        // reading and 25 from playback give 65.
        int duration = 0;
        if (bookId == readingRecorder.getBookId()) {
            duration += readingRecorder.getUnsavedDuration();
        }
        if (bookId == playingRecorder.getBookId()) {
            duration += playingRecorder.getUnsavedDuration();
        }
        return duration;
    }

    /**
     * The two recorders' lists are concatenated as they are, and ids appearing in both are not
     * removed here.
     */
    public List<Integer> getUnsavedCids(int bookId) {
        List<Integer> readingCidList;
        List<Integer> allCidList = new ArrayList<>();
        if (bookId == readingRecorder.getBookId()) {
            readingCidList = readingRecorder.getUnsavedCids();
            if (readingCidList != null && !readingCidList.isEmpty()) {
                allCidList.addAll(readingCidList);
            }
        }
        if (bookId == playingRecorder.getBookId()) {
            readingCidList = playingRecorder.getUnsavedCids();
            if (readingCidList != null && !readingCidList.isEmpty()) {
                allCidList.addAll(readingCidList);
            }
        }

        return allCidList;
    }


    /**
     * Combines stored and unsaved data: for example, stored time 100 plus unsaved 30 gives 130,
     * which passes the default of 120 if at least 3 chapters count as read.
     */
    public boolean checkReadFinished(int bookId) {
        boolean result = false;
        BookReadState state = ReadStateManager.getInstance().getOrCreateBookState(bookId);
        int readTime = state.getReadTime();
        long readingTime = ReadTimeManager.getInstance().getUnsavedDuration(bookId);
        long time = readTime + readingTime;
        int readCidCount = state.getReadCidCount();//已阅读章节数
        List<Integer> readingCids = getUnsavedCids(bookId);
        int cidsCount = state.countReadCidsWith(readingCids);
        if(DebugConfig.DEBUG) {
            LogUtils.i("ReadTimeManager", "isReadFinish time=" + time + ": readTime=" + readTime + ",readingTime=" + readingTime);
            LogUtils.i("ReadTimeManager", "isReadFinish cids=" + cidsCount + ": readCidCount=" + readCidCount
                    + ",readingCidCount=" + (readingCids == null ? 0 : readingCids.size()));
        }
        if (time >= minReadTime && cidsCount >= minChapterCount) {
            result = true;
        }
        return result;
    }

    //书籍是否阅读完成，检测本地数据库状态
    public boolean isBookDone(int bookId) {
        // An unknown book gets a new, unfinished state, so the result is false.
        BookReadState state = ReadStateManager.getInstance().getOrCreateBookState(bookId);
        return state.isMarkFinish();
    }


    /**
     * 阅读完成处理，标记阅读完成
     *
     * @param uid  当前用户id
     * @param bid 即将标记阅读完成的书籍
     */
    @WorkerThread
    public void onBookFinished(String uid, int bid) {

        ReadStateManager.getInstance().markBookFinished(bid);
    }


    //**********************************************************

    public void release() {
    }


}
