/*
 * A plain holder for a whole-book purchase: book id, name, pay mode, price and source.
 */
package com.melnetro.android.core.buy.api;

/**
 * 整本购买的图书：编号、书名、支付方式、价格（淘豆）、来源
 */
public class BuyBookInfo {
    private String bookId;
    private String bookName;
    private int payMode;
    /**
     * A float. BuyManager sends it as String.valueOf(price), so 12 goes out as "12.0".
     */
    private float price;
    /**
     * Sent as the source request parameter.
     */
    private int source;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
