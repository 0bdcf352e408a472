/*
 * Describes one mall goods item as a mutable bean with one getter and one setter per field.
 * Besides flat fields such as id, type, name, subtitle, cover, sales, price, brand, limit and
 * unit, it links a Signer and a BookDetailData. These are the same two types
 * GoodsBookContentView.bind takes to draw the signer card and the book sections. No setter checks
 * its argument, so any field may be null or zero.
 */
package com.mivatec.feature.mall.a;

import com.mivatec.feature.bean.BookDetailData;

import java.util.List;

public class Product {
    private String mId;
    private int mType;
    private String mName;
    private String subtitle;
    private String mCoverUrl;

    private int sales;
    /**
     * The price is kept as a String, so any parsing or formatting is up to the code that displays
     * it.
     */
    private String mOriginalPrice;
    private String brand;
    private int limit;
    private String unit;

    /**
     * May be null. GoodsBookContentView.bind hides the signer card when it receives a null Signer
     * and hides the book sections when it receives null book data.
     */
    private Signer signer;
    private BookDetailData bookProduct;
    private List<String> images;

    private String mDescription;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.mCoverUrl = coverUrl;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public String getOriginalPrice() {
        return mOriginalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.mOriginalPrice = originalPrice;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Signer getSigner() {
        return signer;
    }

    public void setSigner(Signer signer) {
        this.signer = signer;
    }

    public BookDetailData getBookProduct() {
        return bookProduct;
    }

    public void setBookProduct(BookDetailData bookProduct) {
        this.bookProduct = bookProduct;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getImages, and a null list stays null.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }
}
