/*
 * Holds one read-history record as plain fields that match the read_history columns;
 * ReadHistoryDbControl fills it from rows and writes it back. The book id starts at -1, and
 * hasValidBookId decides whether saveOrUpdate and replaceAllHistory accept an info, so an info
 * whose id was never set is rejected.
 */
package com.mivatec.feature.home.history.db;

@SuppressWarnings("unused")
public class ReadHistoryInfo {
    /**
     * Default book id; it is below minValidBookId, so an unset id fails hasValidBookId.
     */
    private int ILLEGAL_VALUE = -1;
    // 有效的书籍id必须大于该值
    private int minValidBookId = 1;
    private int mBookId = ILLEGAL_VALUE;//书籍ID
    private String mBookName;
    private String mAuthorName;
    private String mImageUrl;

    /**
     * 阅读在哪一章节
     */
    private int readCid;

    /**
     * 当前章节阅读了多少
     */
    private int readPercent;

    /**
     * 表示读到哪个时长了
     */
    private int playSecond;


    /**
     * 类型区分
     */
    private int readType;

    /**
     * 读完和未读完状态
     */
    private int doneState;

    /**
     * 最后一次操作时间
     */
    private long updateTime;

    /**
     * 数据状态 未改变 的0 ,改变的(增加或更新) 的 1 删除 的 2
     */
    private int changeState;

    public int getBookId() {
        return mBookId;
    }

    public void setBookId(int mBookId) {
        this.mBookId = mBookId;
    }

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String mBookName) {
        this.mBookName = mBookName;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public void setAuthorName(String mAuthorName) {
        this.mAuthorName = mAuthorName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public int getReadCid() {
        return readCid;
    }

    public void setReadCid(int readCid) {
        this.readCid = readCid;
    }

    public int getReadPercent() {
        return readPercent;
    }

    public void setReadPercent(int readPercent) {
        this.readPercent = readPercent;
    }

    public int getPlaySecond() {
        return playSecond;
    }

    public void setPlaySecond(int playSecond) {
        this.playSecond = playSecond;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public int getDoneState() {
        return doneState;
    }

    /**
     * isDone treats only 1 as done, and ReadHistoryDbControl writes 1 when a book is marked
     * finished or an earlier record was done.
     */
    public void setDoneState(int doneState) {
        this.doneState = doneState;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * ReadHistoryDbControl stamps this column with the current time in seconds on saveOrUpdate, so
     * a value set here is replaced when the info is saved that way.
     */
    public void setUpdateTime(long mLastUpdateTime) {
        this.updateTime = mLastUpdateTime;
    }

    public int getChangeState() {
        return changeState;
    }

    /**
     * Filled from the database row; ReadHistoryDbControl.fillValues does not write this field
     * back.
     */
    public void setChangeState(int mChangeState) {
        this.changeState = mChangeState;
    }

    /**
     * True when the book id is usable (mBookId > minValidBookId). ReadHistoryDbControl writes only
     * infos for which this is true.
     */
    public boolean hasValidBookId(){
        // The check is strictly greater, so with minValidBookId at 1 an id of 1 is rejected and 2
        // is the smallest id accepted.
        return (mBookId > minValidBookId);
    }

    /**
     * Any doneState other than 1, including 0 or any other value, counts as not done.
     */
    public boolean isDone() {
        return (doneState == 1);
    }

    @Override
    public String toString() {
        return "ReadHistoryInfo{" +
                "mBookId=" + mBookId +
                ", mBookName='" + mBookName + '\'' +
                ", mAuthorName='" + mAuthorName + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mReadCid=" + readCid +
                ", mReadPercent=" + readPercent +
                ", mPlaySecond=" + playSecond +
                ", mReadType=" + readType +
                ", mDoneState=" + doneState +
                ", mLastUpdateTime=" + updateTime +
                ", mChangeState=" + changeState +
                '}';
    }
}
