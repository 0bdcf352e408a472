/*
 * Collects everything a book detail page shows in one object: the book itself, its purchase info,
 * and lists of labels, keywords, comments, rankings, recommended books and banners. Each setter
 * stores the reference it is given, so the caller's list is shared rather than copied. Every field
 * stays null until its setter runs.
 */
package com.mivatec.feature.bean;

import com.mivatec.feature.buy.BuyBookInfo;

import java.util.List;

public class BookDetailData {
    private BookInfo mBookInfo;

    private List<String> labels;
    private List<String> keywords;
    private List<Author> comments;
    /**
     * Rankings and banners use their own entry types (BookContentInfo, BookListInfo) rather than
     * BookInfo, so only recommendBooks can be handed to code that expects a list of books.
     */
    private List<BookContentInfo> rankings;
    private List<BookInfo> recommendBooks;
    private List<BookListInfo> banners;
    private BuyBookInfo mBuyBookInfo;

    public BookInfo getBookInfo() {
        return mBookInfo;
    }

    public void setBookInfo(BookInfo mBookInfo) {
        this.mBookInfo = mBookInfo;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }


    public void setComments(List<Author> comments) {
        this.comments = comments;
    }

    public List<BookContentInfo> getRankings() {
        return rankings;
    }

    public void setRankings(List<BookContentInfo> rankings) {
        this.rankings = rankings;
    }

    public List<BookInfo> getRecommendBooks() {
        return recommendBooks;
    }

    public void setRecommendBooks(List<BookInfo> recommendBooks) {
        this.recommendBooks = recommendBooks;
    }

    public List<BookListInfo> getBanners() {
        return banners;
    }

    public void setBanners(List<BookListInfo> banners) {
        this.banners = banners;
    }

    public BuyBookInfo getBuyBookInfo() {
        return mBuyBookInfo;
    }

    public void setBuyBookInfo(BuyBookInfo buyBookInfo) {
        this.mBuyBookInfo = buyBookInfo;
    }
}
