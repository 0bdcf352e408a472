/*
 * Tracks one ReadTimeInfo at a time for a single book, using elapsed-realtime seconds to measure
 * duration and wall-clock seconds for the start and end stamps. Time is moved into the record by
 * calculateTime. For reading, touches go through onTouch, and any gap longer than the idle timeout
 * counts only up to the last touch plus the timeout. startRecord and stopRecord save the record
 * through ReadDataHelper and ReadStateManager, and saving resets the record in memory.
 */
package com.mivatec.feature.readtime;

import com.mivatec.feature.action.handler.ConfigSettings;
import com.mivatec.feature.readtime2.ReadTimeInfo;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.TimeUtils;

import java.util.List;

public class ReadTimeRecorder {
    private ReadTimeInfo currentRecord;
    private long lastTouchTime;
    /**
     * The field is static, so each constructor call overwrites it and both recorders share one
     * timeout value.
     */
    private static int idleTimeoutSeconds;
    //1：阅读，其他：播放
    private int type;

    public ReadTimeRecorder(int type) {
        this.type = type;
        idleTimeoutSeconds = ConfigSettings.getInstance().getInt("config_key_chapterIdleMaxTime", 30);
    }

    /**
     * Returns 0 when no record exists, and callers compare it against real book ids.
     */
    public int getBookId() {
        return currentRecord == null ? 0 : currentRecord.getBookId();
    }
    public boolean isReadingStarted() {
        return currentRecord != null && currentRecord.hasStarted();
    }

    public void onChapterRead(int chapterId) {
        if (currentRecord != null) {
            if(DebugConfig.DEBUG) {
                LogUtils.d("ReadTimeRecorder", "readChapter() " + chapterId);
            }
            currentRecord.addReadCid(chapterId);
        }
    }

    //开始记录
    public void startRecord(int bookId) {
        //  bookId或type改变，重置。为了时长精度，先保存缓存的数据
        if (DebugConfig.DEBUG) {
            LogUtils.d("ReadTimeRecorder", "startRecordTime()" + bookId);
        }
        // Before a new record replaces the old one, pending time is credited and the old record is
        // saved, so nothing accumulated is lost when the book or type changes.
        if (currentRecord != null && currentRecord.hasData()) {
            if (currentRecord.hasStarted()) {
                calculateTime();
            }
            currentRecord.setEndTime(TimeUtils.getSystemTimeSeconds());
            saveRecord(currentRecord);
        }

        //重置，开启计时器
        currentRecord = createRecord(type, bookId);
        // The touch clock restarts at the start of the record, so the first idle check measures
        // from when recording began.
        lastTouchTime = TimeUtils.elapsedRealtimeSeconds();
    }

    public void onTouch() {
        long now = TimeUtils.elapsedRealtimeSeconds();
        // After a gap longer than the timeout, the time read up to the last touch plus the timeout
        // is credited and timing restarts now. For example, start 0, last touch 50 and now 140
        // with a 30 second timeout add 80.
        if (now - lastTouchTime > idleTimeoutSeconds) {
            calculateTime();
            if (DebugConfig.DEBUG) {
                LogUtils.d("ReadTimeRecorder", "updateTouchEventOfReading() 添加 " + idleTimeoutSeconds + "s" +
                        ", 超时：" + (now - lastTouchTime));
            }
        }

        lastTouchTime = now;
    }

    /**
     * Credits the interval since the record's start elapsed time, then moves the start to now, so
     * repeated calls never count a span twice. For reading after an idle gap, only the time up to
     * the last touch plus the timeout counts: start 100, last touch 150, now 300 and timeout 30
     * give 80. Math.max keeps the result at 0 when the start is already past that bound.
     */
    public void calculateTime() {
        if (currentRecord == null || !currentRecord.hasStarted()) {
            return;
        }
        long now = TimeUtils.elapsedRealtimeSeconds();
        long duration;
        if (type == 1 && now - lastTouchTime > idleTimeoutSeconds) {
            duration = Math.max(0, lastTouchTime + idleTimeoutSeconds - currentRecord.getStartElapsedTime());
        } else {
            duration = now - currentRecord.getStartElapsedTime();
        }
        currentRecord.addDuration(duration);

        currentRecord.setStartElapsedTime(now);
        currentRecord.setEndElapsedTime(now);
        if (DebugConfig.DEBUG) {
            LogUtils.d("ReadTimeRecorder", "calculateTime() 添加 " + duration + "，" +
                    " 当前时长=" + currentRecord.getDuration());
        }
    }

    /**
     * Credits the interval up to now, then clears the start and end elapsed times in the record.
     */
    public void pauseRecord() {
        if (currentRecord == null) {
            return;
        }
        if (DebugConfig.DEBUG) {
            LogUtils.d("ReadTimeRecorder", "pauseRecordTime() 暂停记录，当前时长=" + currentRecord.getDuration());
        }
        calculateTime();
        currentRecord.setStartElapsedTime(0);
        currentRecord.setEndElapsedTime(0);
    }

    /**
     * 停止记录，保存到本地，重置
     */
    public void stopRecord() {
        // Returns quietly when there is no record, or when the record has neither started nor
        // collected data.
        if (currentRecord == null || (!currentRecord.hasStarted() && !currentRecord.hasData())) {
            if (DebugConfig.DEBUG) {
                LogUtils.e("ReadTimeRecorder", "stopRecordTime() error 还未开始记录");
            }
            return;
        }
        String uid = AccountActions.getUserId();
        currentRecord.setUid(uid);
        calculateTime();
        currentRecord.setEndTime(TimeUtils.getSystemTimeSeconds());
        saveRecord(currentRecord);
    }

    /**
     * Gives only time already credited by calculateTime; the running interval since the last
     * credit is not included.
     */
    public long getUnsavedDuration() {
        long duration = 0;
        if (currentRecord != null) {
            duration = currentRecord.getDuration();
            if (DebugConfig.DEBUG) {
                LogUtils.e("ReadTimeRecorder", "getReadingTimeOfUnsaved() " + duration);
            }
        }
        return duration;
    }

    public List<Integer> getUnsavedCids() {
        List<Integer> cidList = null;
        if (currentRecord != null) {
            cidList = currentRecord.getReadCidList();
            if (DebugConfig.DEBUG) {
                LogUtils.e("ReadTimeRecorder", "getReadingCidListOfUnsaved() " + (cidList == null ? 0 : cidList.size()));
            }
        }
        return cidList;
    }

    /**
     * Each record stamps both clocks at creation: wall time for reporting and elapsed time for
     * measuring duration.
     */
    private ReadTimeInfo createRecord(int type, int bookId) {
        return new ReadTimeInfo(type, bookId)
                .setStartTime(TimeUtils.getSystemTimeSeconds())
                .setStartElapsedTime(TimeUtils.elapsedRealtimeSeconds());
    }

    /**
     * 保存阅读时长对应类型的时长到本地
     *
     * @param record 时长记录
     **/
    private void saveRecord(ReadTimeInfo record) {
        // Saves the record, updates the book's aggregate state, then resets the record, in that
        // order, so the same duration is not saved twice.
        synchronized (this) {
            if (record != null && record.hasData()) {
                String uid = AccountActions.getUserId();
                if (DebugConfig.DEBUG) {
                    LogUtils.e("ReadTimeRecorder", "stopRecordTime() 记录" + uid +
                            (type == 1 ? "阅读" : "播放") + "时长 " + currentRecord.getDuration());
                }
                record.setUid(uid);
                //保存阅读记录到本地
                ReadDataHelper.saveReadInfo(record);
                //记录书籍的阅读状态
                ReadStateManager.getInstance().updateReadState(record.getBookId(), record.getDuration(), record.getReadCidList());
                //重置内存中单个阅读时长记录
                record.reset();
            }
        }
    }

}
