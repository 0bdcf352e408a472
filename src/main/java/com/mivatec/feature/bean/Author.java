package com.mivatec.feature.bean;

/**
 * An author of a book, from the "authorInfo" array of the book detail response.
 */
public class Author {

    private int mId;
    private String mName;
    private String mOriginalName;
    private String mDescription;

    public void setId(int id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setOriginalName(String originalName) {
        this.mOriginalName = originalName;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }
}
