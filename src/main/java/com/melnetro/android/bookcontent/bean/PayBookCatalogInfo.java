/*
 * Adds a free-read value, a chapter price and a paid value to the catalog entry. All three default
 * to 0 and are stored and returned as given, with no checks.
 */
package com.melnetro.android.bookcontent.bean;

public class PayBookCatalogInfo extends BaseBookCatalogInfo {

    private int freeRead;
    private float chapterPrice;
    private int paid;

    public int getFreeRead() {
        return freeRead;
    }

    public void setFreeRead(int freeRead) {
        this.freeRead = freeRead;
    }

    public float getChapterPrice() {
        return chapterPrice;
    }

    public void setChapterPrice(float chapterPrice) {
        this.chapterPrice = chapterPrice;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }
}
