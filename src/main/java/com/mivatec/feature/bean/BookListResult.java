/*
 * Wraps a returned list of books with a description. isEmpty is true when the list is null or has
 * no entries, so callers need no separate null check.
 */
package com.mivatec.feature.bean;

import java.util.List;

public class BookListResult {
    private List<BookInfo> mBookList;
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<BookInfo> getBookList() {
        return mBookList;
    }

    public void setBookList(List<BookInfo> bookList) {
        this.mBookList = bookList;
    }

    public boolean isEmpty() {
        return mBookList == null || mBookList.isEmpty();
    }
}
