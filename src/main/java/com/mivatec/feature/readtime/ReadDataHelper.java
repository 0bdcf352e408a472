/*
 * Stores reading-duration records in a custom preference file per user id, where each key is a
 * book id and each value is the JSON array of that book's ReadTimeInfo entries. Every write reads
 * the array, parses it, appends to it and stores the whole array again, so the stored value grows
 * until it is cleared. The sync flow reads every entry for a uid with getAllReadTimeMap and, after
 * a successful upload, removes those book keys with clearReadTimeList. When the user changes, one
 * book's records move from the former uid's file to the new one, and its read state takes on the
 * carried-over chapters and time.
 */
package com.mivatec.feature.readtime;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.mivatec.feature.readtime2.ReadTimeInfo;
import com.mivatec.feature.readstate.BookReadState;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.PreferenceCustomUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 阅读时长记录的本地存储
 */
public class ReadDataHelper {

    /**
     * 保存读书阅读时长
     *
     * @see ReadTimeInfo
     */
    public static void saveReadInfo(ReadTimeInfo info) {
        // The record is filed under its own uid and book id, so the uid must be set before this
        // call; ReadTimeRecorder.saveRecord sets it.
        String key = info.getUid();
        int bid = info.getBookId();
        List<ReadTimeInfo> readTimeList = getReadInfoList(key, bid);
        if (readTimeList == null) {
            readTimeList = new ArrayList<>();
        }
        readTimeList.add(info);
        String content = ReadTimeInfo.toJsonArray(readTimeList);
        String fileName = getPrefKey(key);
        PreferenceCustomUtils.setString(fileName, String.valueOf(bid), content);
        LogUtils.e("ReadDataHelper", "保存阅读信息 saveToReadList,info: " + info.toString());
        LogUtils.e("ReadDataHelper", "保存阅读信息 saveToReadList, result: " + content);
    }

    /**
     * Appends several records in one read-modify-write; null or empty input returns before the
     * preference is touched, so no empty array is written.
     */
    public static void appendReadInfos(String key, int bid, List<ReadTimeInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<ReadTimeInfo> readTimeList = getReadInfoList(key, bid);
        if (readTimeList == null) {
            readTimeList = new ArrayList<>();
        }
        readTimeList.addAll(list);
        String content = ReadTimeInfo.toJsonArray(readTimeList);
        String fileName = getPrefKey(key);
        PreferenceCustomUtils.setString(fileName, String.valueOf(bid), content);
        LogUtils.e("ReadDataHelper", "保存阅读信息 saveToReadList: " + content);
    }

    /**
     * 获取该书籍的阅读列表
     */
    public static List<ReadTimeInfo> getReadInfoList(String key, int bid) {
        // Returns null rather than an empty list when nothing is stored, and callers replace null
        // with a new list.
        List<ReadTimeInfo> readTimeList = null;
        String content = getReadInfoJson(key, bid);
        if (!TextUtils.isEmpty(content)) {
            readTimeList = ReadTimeInfo.parseList(content);
        }
        LogUtils.i("ReadDataHelper", "获取书籍阅读时长列表 getBookReadTimeInfo: content=" + content);
        return readTimeList;
    }

    /**
     * Gives the raw stored JSON text, or an empty string when the book has no entry in this user's
     * file.
     */
    public static String getReadInfoJson(String key, int bid) {
        String fileName = getPrefKey(key);
        return PreferenceCustomUtils.getString(fileName, String.valueOf(bid), "");
    }

    /**
     * 获取全部阅读时长列表
     */
    public static Map<String, String> getAllReadTimeMap(String key) {
        // The map pairs each book id with its JSON array text; the sync flow uploads all of it and
        // then clears these same keys.
        String fileName = getPrefKey(key);
        Map<String, String> map = PreferenceCustomUtils.getAll(fileName);
        LogUtils.i("ReadDataHelper", "获取全部阅读时长列表 getAllReadTimeList: " +
                "size=" + (map == null ? 0 : map.size()));
        return map;
    }

    /**
     * 移除需要清理的阅读时长（重置）
     *
     * @param keys 书籍
     */
    public static void clearReadTimeList(String key, Collection<String> keys) {
        StringBuilder result = new StringBuilder();
        if (keys != null && !keys.isEmpty()) {
            LogUtils.i("ReadDataHelper", "删除同步完成的用户阅读记录数据 clearReadTimeList: " +
                    "uid=" + key + "， size=" + keys.size());
            // Only the book keys are removed from the file; other books' records stay stored for a
            // later sync.
            List<String> removedKeys = new ArrayList<>();
            for (String bid : keys) {
                removedKeys.add(bid);
                result.append(bid).append("、");
            }
            PreferenceCustomUtils.remove(getPrefKey(key), removedKeys);
        }
        LogUtils.i("ReadDataHelper", "删除同步完成的用户阅读记录数据 clearReadTimeList: " +
                "result bids= " + result.toString());
    }


    /**
     * Each user id gets its own preference file, for example "sp_read_time_list_42", so records
     * never mix across accounts.
     */
    private static String getPrefKey(String uid) {
        return "sp_read_time_list_" + uid;
    }

    @WorkerThread
    public static void importReadTimeOnUserChanged(String formerUID, String newUID, int bid,
                                                   BookReadState oldState) {
        // Sums the durations being moved, for use when the old state carries no read time of its
        // own.
        int readingTime = 0;
        List<ReadTimeInfo> timeInfoList = getReadInfoList(formerUID, bid);
        // Records are retagged with the new uid before being stored under it; the old entry is
        // cleared first and then appended to the new file.
        if (timeInfoList != null && !timeInfoList.isEmpty()) {
            for (ReadTimeInfo info : timeInfoList) {
                info.setUid(newUID);
                readingTime += info.getDuration();
            }
            List<String> keys = new ArrayList<>(1);
            keys.add(String.valueOf(bid));

            //删除原用户阅读时长记录
            clearReadTimeList(formerUID, keys);
            //保存新用户阅读时长记录
            appendReadInfos(newUID, bid, timeInfoList);
        }

        BookReadState state = ReadStateManager.getInstance().getOrCreateBookState(bid);
        if (state == null) {
            state = new BookReadState();
            state.setBookId(bid);
        }
        //导入本地未同步red状态
        if (oldState != null) {
            state.setReadCids(oldState.getReadCids());
        }
        // A positive read time on the old state takes priority over the summed durations, so the
        // same time is not added from both sources; for example, old state 300 with records
        // summing to 200 adds 300, and old state 0 adds 200.
        if (oldState != null && oldState.getReadTime() > 0) {
            state.addReadTimeValue(oldState.getReadTime());
        }else {
            state.addReadTimeValue(readingTime);
        }
        LogUtils.e("ReadDataHelper", "importReadTimeOnUserChanged: " +
                "oldUid=" + formerUID +
                ",newUid=" + newUID +
                ", bid=" + bid
        );
        LogUtils.e("ReadDataHelper", "importReadTimeOnUserChanged: " +
                "oldState=" + oldState
        );
        LogUtils.e("ReadDataHelper", "importReadTimeOnUserChanged: " +
                "state=" + state.toString()
        );

        ReadStateManager.getInstance().saveBookState(state);
    }

}
