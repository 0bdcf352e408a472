/*
 * Holds one book list as shown on its detail page: id, name, title, description, cover and share
 * data, view and book counts, collection state and the books themselves. All accessors are plain
 * field reads and writes. isEmpty is the only derived value, and it looks only at the book list.
 */
package com.mivatec.feature.bean;

import java.io.Serializable;
import java.util.List;

public class BookListDetailInfo implements Serializable {
    private int mId;
    private String mName;
    private String mTitle;

    private String mDesc;
    private String mCoverUrl;
    private String mShareImg;
    private String mShareUrl;

    private int mViewCount;
    /**
     * Kept separately from mBookList, and nothing here keeps the two in step, so a list holding 3
     * books may still report a count of 20.
     */
    private int mBookCount;

    private boolean mIsCollected;

    private List<BookInfo> mBookList;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public int getViewCount() {
        return mViewCount;
    }

    public int getBookCount() {
        return mBookCount;
    }

    public void setBookCount(int bookCount) {
        this.mBookCount = bookCount;
    }

    public void setViewCount(int mViewCount) {
        this.mViewCount = mViewCount;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareUrl(String mShareUrl) {
        this.mShareUrl = mShareUrl;
    }

    public List<BookInfo> getBookList() {
        return mBookList;
    }

    public void setBookList(List<BookInfo> mBookList) {
        this.mBookList = mBookList;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public boolean isCollected() {
        return mIsCollected;
    }

    public void setCollected(boolean mIsCollected) {
        this.mIsCollected = mIsCollected;
    }

    /**
     * Returns true for a null or empty book list whatever mBookCount says; with mBookCount 20 and
     * mBookList null it still returns true.
     */
    public boolean isEmpty() {
        return mBookList == null || mBookList.isEmpty();
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String mCoverUrl) {
        this.mCoverUrl = mCoverUrl;
    }

    public String getShareImg() {
        return mShareImg;
    }

    public void setShareImg(String mShareImg) {
        this.mShareImg = mShareImg;
    }
}
