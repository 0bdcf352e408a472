package com.mivatec.feature.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * A category or sheet with its header texts and books. The raw response is kept so that it can
 * be cached and parsed again.
 */
public class CategoryInfo {

    private int mId;
    private String mTitle;
    private String mDesc;
    private String mAuthor;
    private List<BookInfo> mBookList;
    /**
     * The raw response data, as it came from the server.
     */
    private String mRawJson;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public List<BookInfo> getBookList() {
        return mBookList;
    }

    public void setBookList(List<BookInfo> bookList) {
        this.mBookList = bookList;
    }

    /**
     * Keeps the response's extra data, which is the raw text that gets cached.
     */
    public void setExtraData(String extraData) {
        this.mRawJson = extraData;
    }

    public String getRawJson() {
        return mRawJson;
    }

    public boolean isBookListEmpty() {
        return mBookList == null || mBookList.isEmpty();
    }

    /**
     * Empty means there is nothing to show: no title and no books.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(mTitle) && isBookListEmpty();
    }
}
