/*
 * Holds two lists of search items, the main book list and the recommended books, and reports
 * whether both are empty.
 */
package com.mivatec.feature.search.result;

import java.util.List;

public class SearchResult {

    public List<SearchItem> getRecommendBooks() {
        return recommendBooks;
    }

    public void setRecommendBooks(List<SearchItem> recommendBooks) {
        this.recommendBooks = recommendBooks;
    }

    private List<SearchItem> recommendBooks;

    public List<SearchItem> getBookList() {
        return mBookList;
    }

    public void setBookList(List<SearchItem> bookList) {
        this.mBookList = bookList;
    }

    private List<SearchItem> mBookList;

    /**
     * Returns true only when each list is null or empty; one non-empty list makes the result
     * non-empty.
     */
    public boolean isEmpty() {
        return (mBookList == null || mBookList.isEmpty())
                && (recommendBooks == null || recommendBooks.isEmpty());
    }
}
