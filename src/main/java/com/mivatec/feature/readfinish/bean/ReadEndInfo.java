/*
 * Serializable per-book state for the finish-reading screen. The book id is fixed at construction,
 * and the book, purchase, night-mode and first-mark values are set later through setters.
 * Serialising an instance also serialises any non-null BookInfo and BuyBookInfo it holds, so those
 * types must be serializable as well.
 */
package com.mivatec.feature.readfinish.bean;

import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.buy.BuyBookInfo;

import java.io.Serializable;

/**
 * 完成阅读需要显示的数据
 */
public class ReadEndInfo implements Serializable {
    /**
     * 书籍id
     */
    private int mBookId;
    /**
     * A new instance starts as true and keeps that value until setFirstMark changes it.
     */
    private boolean mIsFirstMark = true;
    private BookInfo mBookInfo;
    /**
     * 夜间模式状态
     */
    private boolean mIsNightMode;
    private BuyBookInfo mBuyBookInfo;

    public ReadEndInfo(int bookId) {
        mBookId = bookId;
    }

    public int getBookId() {
        return mBookId;
    }

    public BookInfo getBookInfo() {
        return mBookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        mBookInfo = bookInfo;
    }

    public boolean isNightMode() {
        return mIsNightMode;
    }

    public void setNightMode(boolean nightMode) {
        mIsNightMode = nightMode;
    }

    public BuyBookInfo getBuyBookInfo() {
        return mBuyBookInfo;
    }

    public void setBuyBookInfo(BuyBookInfo buyBookInfo) {
        mBuyBookInfo = buyBookInfo;
    }

    public boolean isFirstMark() {
        return mIsFirstMark;
    }

    public void setFirstMark(boolean isFirstMark) {
        mIsFirstMark = isFirstMark;
    }
}
