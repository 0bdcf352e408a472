package com.mivatec.feature.bean;

import com.mivatec.feature.home.store.bean.StoreBaseBean;

import java.util.List;

/**
 * Summary of a book list (sheet): id, name, cover and the names of its books.
 */
public class BookListInfo extends StoreBaseBean {

    private int mId;
    private String mName;
    private String mCoverUrl;
    private List<String> mBookNameList;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.mCoverUrl = coverUrl;
    }

    /**
     * Sets the names of the books in the list.
     */
    public void setBooks(List<String> bookNames) {
        this.mBookNameList = bookNames;
    }

    public List<String> getBookNameList() {
        return mBookNameList;
    }
}
