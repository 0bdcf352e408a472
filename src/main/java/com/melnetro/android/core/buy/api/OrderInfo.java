/*
 * Immutable pair of an order identifier and a book identifier, both fixed by the constructor and
 * exposed only through getters.
 */
package com.melnetro.android.core.buy.api;

/**
 * 购买成功的订单
 */
public class OrderInfo {
    private final String orderId;
    private final String bookId;

    public OrderInfo(String orderId, String bookId) {
        this.orderId = orderId;
        this.bookId = bookId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getBookId() {
        return bookId;
    }
}
