/*
 * Adds payment data to the three-chapter window: a free-read value, a paid value and a price for
 * each of the previous, current and next chapter. These are stored in three-slot arrays indexed by
 * the base class constants. It also carries a discount string, a message and a list of chapter ids
 * the user can buy, all held as given.
 */
package com.melnetro.android.bookcontent.bean;

import java.util.List;

/**
 * 章节数据结构
 */
public class PayChapterInfo extends BaseChapterInfo {

    /**
     * Same slot layout as the base arrays. For example, setNextChapterPaid(1) writes paids[2] and
     * leaves the other two chapters' values at their default 0.
     */
    private int[]  freeReads     = new int[3];
    private int[]  paids         = new int[3];
    /**
     * The get and set ...ChapterPrice accessors read and write this array; entries default to
     * 0.0f.
     */
    private float[] discountPrice = new float[3];
    private String discount;
    //当期用户所有可购买章节的章节ID
    private List<String> payChapterList;
    private String msg;

    public void setCurChapterFreeRead(int freeRead) {
        freeReads[CUR_CHAPTER] = freeRead;
    }

    public void setPreChapterFreeRead(int freeRead) {
        freeReads[PRE_CHAPTER] = freeRead;
    }

    public void setNextChapterFreeRead(int freeRead) {
        freeReads[NEXT_CHAPTER] = freeRead;
    }

    public int getCurChapterFreeRead() {
        return freeReads[CUR_CHAPTER];
    }

    public int getPreChapterFreeRead() {
        return freeReads[PRE_CHAPTER];
    }

    public int getNextChapterFreeRead() {
        return freeReads[NEXT_CHAPTER];
    }

    public void setCurChapterPaid(int paid) {
        paids[CUR_CHAPTER] = paid;
    }

    public void setPreChapterPaid(int paid) {
        paids[PRE_CHAPTER] = paid;
    }

    public void setNextChapterPaid(int paid) {
        paids[NEXT_CHAPTER] = paid;
    }

    public int getCurChapterPaid() {
        return paids[CUR_CHAPTER];
    }

    public int getPreChapterPaid() {
        return paids[PRE_CHAPTER];
    }

    public int getNextChapterPaid() {
        return paids[NEXT_CHAPTER];
    }

    public void setCurChapterPrice(float value) {
        discountPrice[CUR_CHAPTER] = value;
    }

    public void setPreChapterPrice(float value) {
        discountPrice[PRE_CHAPTER] = value;
    }

    public void setNextChapterPrice(float value) {
        discountPrice[NEXT_CHAPTER] = value;
    }

    public float getCurChapterPrice() {
        return discountPrice[CUR_CHAPTER];
    }

    public float getPreChapterPrice() {
        return discountPrice[PRE_CHAPTER];
    }

    public float getNextChapterPrice() {
        return discountPrice[NEXT_CHAPTER];
    }

    public List<String> getPayChapterList() {
        return payChapterList;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through the getter; null until set.
     */
    public void setPayChapterList(List<String> payChapterList) {
        this.payChapterList = payChapterList;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
