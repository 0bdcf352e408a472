package com.mivatec.feature.search.result;

/**
 * One entry of the search recommendations: a book (type 0) or a category (type 1).
 */
public class SearchItem {

    private int mType;
    private int mId;
    private String mName;

    public void setType(int type) {
        this.mType = type;
    }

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
}
