/*
 * Serializable value object for one book purchase offer, filled through setters and read by the
 * banner and dialog views. Prices are kept as display strings and compared as text, not numbers.
 * Jump URLs are stored per position key, and getJumpUrl resolves a position to one URL with a
 * fallback.
 */
package com.mivatec.feature.buy;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BuyBookInfo implements Serializable {

    /**
     * Position keys for addJumpUrls and getJumpUrl; the banner also picks its tracking event from
     * the book and ending keys.
     */
    public static final String POSITION_BOOK = "book";
    public static final String POSITION_AUDIO = "audio";
    public static final String POSITION_READ = "read";
    public static final String POSITION_ENDING = "ending";

    private String mItemId;
    private String mMerchantIcon;
    private String mMerchantName;
    private String mOriginalPrice;
    private String mPrice;
    private int mSalesVolume;
    private int mBookId;
    private String mBookName;
    private String mAuthor;

    private String mMerchantDesc;

    private String mPromotionIconUrl;
    private String mPromotionDesc;

    /**
     * Maps a position key to a URL; adding the same key again replaces the earlier URL, and
     * getJumpUrls returns this same map.
     */
    private Map<String, String> mJumpUrls = new HashMap<>(4);

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public String getMerchantIcon() {
        return mMerchantIcon;
    }

    public void setMerchantIcon(String merchantIcon) {
        mMerchantIcon = merchantIcon;
    }

    public String getMerchantName() {
        return mMerchantName;
    }

    public void setMerchantName(String merchantName) {
        mMerchantName = merchantName;
    }

    public String getOriginalPrice() {
        return mOriginalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        mOriginalPrice = originalPrice;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public int getSalesVolume() {
        return mSalesVolume;
    }

    public void setSalesVolume(int salesVolume) {
        mSalesVolume = salesVolume;
    }

    public Map<String, String> getJumpUrls() {
        return mJumpUrls;
    }

    public void addJumpUrls(String key, String jumpUrl) {
        mJumpUrls.put(key, jumpUrl);
    }

    public int getBookId() {
        return mBookId;
    }

    public void setBookId(int bookId) {
        mBookId = bookId;
    }

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String bookName) {
        mBookName = bookName;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public String getMerchantDesc() {
        return mMerchantDesc;
    }

    public void setMerchantDesc(String merchantDesc) {
        mMerchantDesc = merchantDesc;
    }

    public String getPromotionIconUrl() {
        return mPromotionIconUrl;
    }

    public void setPromotionIconUrl(String promotionIconUrl) {
        mPromotionIconUrl = promotionIconUrl;
    }

    public String getPromotionDesc() {
        return mPromotionDesc;
    }

    public void setPromotionDesc(String promotionDesc) {
        mPromotionDesc = promotionDesc;
    }

    /**
     * Returns the URL stored for the position when the position is non-empty and present.
     * Otherwise it returns the URL of the first key in iteration order, or null for an empty map.
     * HashMap order does not follow insertion, so with several entries the fallback may be any of
     * them; a map holding only "book" returns that URL for position "read" as well.
     */
    public String getJumpUrl(String position) {
        String jumpUrl;
        if (!TextUtils.isEmpty(position) && mJumpUrls.containsKey(position)) {
            jumpUrl = mJumpUrls.get(position);
        } else if (mJumpUrls.keySet().iterator().hasNext()) {
            String firstKey = mJumpUrls.keySet().iterator().next();
            jumpUrl = mJumpUrls.get(firstKey);
        } else {
            jumpUrl = null;
        }
        return jumpUrl;
    }
}
