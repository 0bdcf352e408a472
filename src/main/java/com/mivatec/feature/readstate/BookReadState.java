/*
 * Holds one book's reading record: its id, total read time, read chapter ids, a finished mark with
 * its time, an upload flag and an update time. Read chapter ids are kept as one string of
 * "_"-terminated entries, such as "3_7_". addReadCids adds only ids that are not yet in that
 * string. countReadCidsWith works out the same merge on a copy and returns its size without
 * changing the stored string. BookReadStateDb fills these objects from rows and writes them back.
 */
package com.mivatec.feature.readstate;

import android.text.TextUtils;

import java.util.List;

/**
 * 该书是否已阅读及阅读到哪一集。
 */
public class BookReadState {
    /** 书籍ID */
    private int mBookId;
    /** 阅读时长 */
    private int mReadTime;
    /** 阅读过的cid列表，以"_"分隔 */
    private String readCids = "";
    /** 是否已完结(区别于书籍已完结) */
    private boolean markFinish;
    /** 是否已上传过阅读情况 */
    private boolean upload;
    /** 更新时间 */
    private long updateTime;

    /** 对该书标记为已读完的时间 */
    private long markFinishTime;

    public int getBookId() {
        return mBookId;
    }

    public void setBookId(int bookId) {
        this.mBookId = bookId;
    }

    /** 获取该书的阅读时长 */
    public int getReadTime() {
        return mReadTime;
    }

    /**
     * The long argument is narrowed to int by the compound assignment, so the total stays an int.
     */
    public void addReadTime(long rTime) {
        this.mReadTime += rTime;
    }

    /**
     * Same as addReadTime, but takes an int so no narrowing happens.
     */
    public void addReadTimeValue(int rTime) {
        this.mReadTime += rTime;
    }

    public void setReadTime(int rTime) {
        this.mReadTime = rTime;
    }

    public String getReadCids() {
        return readCids;
    }

    public void setReadCids(String readCids) {
        this.readCids = readCids;
    }

    public void addReadCids(List<Integer> rcids) {
        // A null or empty list leaves readCids unchanged.
        if (rcids != null && !rcids.isEmpty()) {
            // A null readCids, as a database row may give, is treated as empty.
            StringBuilder sb = new StringBuilder(readCids == null ? "" : readCids);
            String cid;
            for (Integer rcid : rcids) {
                cid = String.valueOf(rcid);
                // Matches whole "_"-separated entries only, so "12_" does not hide cid 1 or 2.
                if (("_" + sb + "_").indexOf("_" + cid + "_") < 0) {
                    // Each new id is written with a trailing "_". For example, readCids "3_" with
                    // rcids [3, 7] becomes "3_7_" because 3 is already present.
                    sb.append(cid).append("_");
                }
            }
            // The merged string replaces the field only after every id has been checked, so one
            // call gives one assignment.
            readCids = sb.toString();
        }
    }

    /** 是否已完结(区别于书籍已完结) */
    public boolean isMarkFinish() {
        return markFinish;
    }

    public void setMarkFinish(boolean isMarkFinish) {
        this.markFinish = isMarkFinish;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean isUpload) {
        this.upload = isUpload;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getMarkFinishTime() {
        return markFinishTime;
    }

    public void setMarkFinishTime(long markFinishTime) {
        this.markFinishTime = markFinishTime;
    }

    /** 获取阅读过的集数 */
    public int getReadCidCount() {
        // Null and "" both count as zero chapters.
        if (TextUtils.isEmpty(readCids)) {
            return 0;
        }
        // String.split drops trailing empty strings, so "3_7_" gives ["3", "7"] and a count of 2.
        String[] arr = readCids.split("_");
        return arr.length;
    }

    /** 统计当前bookId阅读数 */
    public int countReadCidsWith(List<Integer> list) {
        // With no extra ids, the result is the plain stored count.
        if (list == null || list.isEmpty()) {
            return getReadCidCount();
        }
        // Merges into a copy, so readCids itself is not changed by this count.
        StringBuilder sb = new StringBuilder(readCids == null ? "" : readCids);
        int count;
        if (TextUtils.isEmpty(readCids)) {
            // When nothing is stored yet, the list size is returned as is, without checking the
            // list for repeated ids.
            count = list.size();
        } else {
            // 循环添加当前阅读集数
            String cid;
            for (Integer rcid : list) {
                cid = String.valueOf(rcid);
                if (("_" + sb + "_").indexOf("_" + cid + "_") < 0) {
                    sb.append(cid).append("_");
                }
            }
            // Uses the same whole-entry match as addReadCids.
            count = sb.toString().split("_").length;
        }
        return count;
    }

    @Override
    public String toString() {
        // Used for debug logging in BookReadStateDb.updateReadState.
        StringBuffer sb = new StringBuffer();
        sb.append("BookReadState{");
        sb.append("mBookId=").append(mBookId);
        sb.append(", mReadTime=").append(mReadTime);
        sb.append(", mReadCids='").append(readCids).append('\'');
        sb.append(", mIsMarkFinish=").append(markFinish);
        sb.append(", mIsUpload=").append(upload);
        sb.append(", mUpdateTime=").append(updateTime);
        sb.append(", mMarkFinishTime=").append(markFinishTime);
        sb.append('}');
        return sb.toString();
    }
}
