/*
 * Plain data holder for one collected book, filled by BookCollectedService.parseBook and read by
 * the item view and the activity. Its setters store values without checks.
 */
package com.mivatec.feature.home.personal.book;

public class CollectedBook {

    /**
     * The book id opens the book page, tags the share and identifies the book when its collect is
     * removed.
     */
    private int mBookId;
    private String mBookName;
    private String mCoverUrl;
    private String mShareUrl;
    private String introduction;
    /**
     * Stored as the int parsed from "createTime", and the item view converts it to a string before
     * formatting it for display.
     */
    private int createTime;

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getBookId() {
        return mBookId;
    }

    public void setBookId(int bookId) {
        this.mBookId = bookId;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.mCoverUrl = coverUrl;
    }

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String bookName) {
        this.mBookName = bookName;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.mShareUrl = shareUrl;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }
}
