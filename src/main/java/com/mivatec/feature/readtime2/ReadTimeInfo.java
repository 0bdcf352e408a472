/*
 * Collects the timing of one reading span for a book: wall-clock start and end, start and end
 * measured from system boot, an accumulated duration, and the chapter ids read. hasStarted checks
 * whether a span is open, hasData checks whether any duration was collected, and reset clears all
 * of it for reuse. parseList, parseInfo and toJsonArray convert to and from JSON with the keys
 * uid, bid, type, startTime, endTime and duration. The boot-based times and the chapter list are
 * not serialized.
 */
package com.mivatec.feature.readtime2;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivatec.feature.UiConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍阅读时长信息。
 */
public class ReadTimeInfo {
    //时长类型
    private int mType = 1;
    /** 书籍id */
    private int mBookId;
    /** uid */
    private String mUid;
    /** 开始时间 */
    private long startTime;
    /** 结束时间 */
    private long endTime;
    /** 开始时间，以系统引导时间为参照 */
    private long startElapsedTime;
    /** 结束时间，以系统引导时间为参照 */
    private long endElapsedTime;
    /** 时长记录 */
    @JSONField(name = "duration")
    private long mDuration;
    /** 阅读过的cid列表 */
    private List<Integer> readCidList = new ArrayList<>();

    /**
     * This is the only constructor, so the field default of 1 for the type is always replaced by
     * the argument.
     */
    public ReadTimeInfo(int type, int bookId) {
        this.mType = type;
        this.mBookId = bookId;
    }

    /**
     * Most setters return this for chaining, for example new ReadTimeInfo(1,
     * id).setUid(uid).setStartTime(t). setEndElapsedTime returns void.
     */
    public ReadTimeInfo setStartTime(long time) {
        this.startTime = time;
        return this;
    }

    public ReadTimeInfo setEndTime(long time) {
        this.endTime = time;
        return this;
    }

    public long getStartElapsedTime() {
        return startElapsedTime;
    }

    /**
     * 开始时间，以系统引导时间为参照
     */
    public ReadTimeInfo setStartElapsedTime(long time) {
        this.startElapsedTime = time;
        return this;
    }

    /**
     * 结束时间，以系统引导时间为参照
     */
    public void setEndElapsedTime(long time) {
        this.endElapsedTime = time;
    }

    public int getBookId() {
        return mBookId;
    }

    public String getUid() {
        return mUid;
    }

    public ReadTimeInfo setUid(String uid) {
        this.mUid = uid;
        return this;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Adds to the current value, while setDuration replaces it.
     */
    public ReadTimeInfo addDuration(long duration) {
        this.mDuration += duration;
        return this;
    }

    public ReadTimeInfo setDuration(long duration) {
        this.mDuration = duration;
        return this;
    }

    public void addReadCid(int cid) {
        // cid is boxed, and contains compares by value, so the list keeps insertion order without
        // repeats.
        if (!readCidList.contains(cid)) {
            readCidList.add(cid);
        }
    }

    public List<Integer> getReadCidList() {
        // Returns the field itself, so a caller's changes to the list change this object.
        return readCidList;
    }

    public boolean hasData() {
        // Zero or a negative duration both count as no data.
        return mDuration > 0;
    }

    /**
     * 当前是否已经开始阅读计时
     */
    public boolean hasStarted() {
        // Both start values must be positive. reset sets them to 0, which makes this false again.
        return startTime > 0 && startElapsedTime > 0;
    }

    /**
     * Type, book id and uid are kept, so the same object can time the next span for that book.
     */
    public void reset() {
        startTime = 0;
        startElapsedTime = 0;
        endTime = 0;
        endElapsedTime = 0;
        mDuration = 0;
        readCidList.clear();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ReadTimeInfo{");
        sb.append("mType=").append(mType);
        sb.append(", mBookId=").append(mBookId);
        sb.append(", mUid='").append(mUid).append('\'');
        sb.append(", mStartTime=").append(startTime);
        sb.append(", mEndTime=").append(endTime);
        sb.append(", mStartElapsedTime=").append(startElapsedTime);
        sb.append(", mEndElapsedTime=").append(endElapsedTime);
        sb.append(", mDuration=").append(mDuration);
        sb.append(", mReadCidList=").append(readCidList);
        sb.append('}');
        return sb.toString();
    }

    /** 解析json串 */
    public static List<ReadTimeInfo> parseList(String text) {
        List<ReadTimeInfo> list = null;
        // Returns null for empty text, for text not starting with UiConstants.openBracketText, or
        // when the array itself fails to parse.
        if (!TextUtils.isEmpty(text) && text.startsWith(UiConstants.openBracketText)) {
            try {
                JSONArray jsonArray = new JSONArray(text);
                int size = jsonArray.length();
                list = new ArrayList<ReadTimeInfo>(size);
                ReadTimeInfo info;
                for (int i = 0; i < size; i++) {
                    // optString turns an object element back into JSON text, which parseInfo then
                    // parses. Elements it rejects are skipped.
                    info = parseInfo(jsonArray.optString(i));
                    if (info != null) {
                        list.add(info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /** 解析json串 */
    public static ReadTimeInfo parseInfo(String text) {
        ReadTimeInfo info = null;
        // Keys that are missing get opt defaults: 0 for the numbers and "" for uid. The boot-based
        // times and the chapter list are not restored.
        if (!TextUtils.isEmpty(text) && text.startsWith(UiConstants.openBraceText)) {
            try {
                JSONObject jo = new JSONObject(text);
                int type = jo.optInt("type");
                int bid = jo.optInt("bid");
                info = new ReadTimeInfo(type, bid);
                info.setUid(jo.optString("uid"));
                info.setStartTime(jo.optLong("startTime"));
                info.setEndTime(jo.optLong("endTime"));
                info.setDuration(jo.optLong("duration"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /** 转成json串 */
    public static String toJsonArray(List<ReadTimeInfo> infoList) {
        JSONArray ja = new JSONArray();
        // A null or empty list gives "[]".
        if (infoList != null && !infoList.isEmpty()) {
            for (ReadTimeInfo info : infoList) {
                ja.put(toJsonObject(info));
            }
        }
        return ja.toString();
    }

    @NonNull
    private static JSONObject toJsonObject(ReadTimeInfo info) {
        JSONObject jo = new JSONObject();
        try {
            if (info != null) {
                jo.put("uid", info.mUid);
                jo.put("bid", info.mBookId);
                jo.put("type", info.mType);
                jo.put("startTime", info.startTime);
                jo.put("endTime", info.endTime);
                jo.put("duration", info.mDuration);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
