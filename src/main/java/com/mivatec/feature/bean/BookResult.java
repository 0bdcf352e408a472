/*
 * Holds the reply for one book's reading data: an error code, the book info, its chapters, the raw
 * content string, and optional purchase and disclaimer info. isEmpty and canRead judge the same
 * fields differently. BookCacheManager uses isEmpty to decide whether to refetch and canRead to
 * decide whether to save.
 */
package com.mivatec.feature.bean;

import android.text.TextUtils;

import com.mivatec.feature.buy.BuyBookInfo;

import java.util.List;

public class BookResult {

    private String errorCode;
    private BookInfo mBookInfo;
    private List<Chapter> items;
    /**
     * BookCacheManager writes this string to disk as it is, then decrypts and reparses it on
     * reading, so it must hold the form decryptHttpContent accepts.
     */
    private String content;
    private BuyBookInfo mBuyBookInfo;
    private DeclaimerInfo declaimerInfo;

    public BookInfo getBookInfo() {
        return mBookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        this.mBookInfo = bookInfo;
    }

    public BuyBookInfo getBuyBookInfo() {
        return mBuyBookInfo;
    }

    public DeclaimerInfo getDeclaimerInfo() {
        return declaimerInfo;
    }

    public boolean hasDeclaimerInfo() {
        // DeclaimerInfo ids start at -1, so a disclaimer whose id was never set counts as absent,
        // and so does one with id 0.
        return declaimerInfo != null && declaimerInfo.getId() > 0;
    }

    public void setDeclaimerInfo(DeclaimerInfo declaimerInfo) {
        this.declaimerInfo = declaimerInfo;
    }

    public void setBuyBookInfo(BuyBookInfo buyBookInfo) {
        this.mBuyBookInfo = buyBookInfo;
    }

    public List<Chapter> getItems() {
        return items;
    }

    public void setItems(List<Chapter> items) {
        this.items = items;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isEmpty() {
        if (!TextUtils.isEmpty(errorCode) && mBookInfo == null) {
            return true;
        }

        // Example: no error code, a book with an empty name and 5 chapters gives true here, yet
        // canRead still gives true because it never checks the name.
        return mBookInfo == null || TextUtils.isEmpty(mBookInfo.getBookName())
                || items == null || items.isEmpty();
    }

    public boolean canRead() {
        return TextUtils.isEmpty(errorCode)
                && mBookInfo != null && items != null && !items.isEmpty();
    }
}
