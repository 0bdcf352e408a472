/*
 * Adds billing fields to book metadata: pay mode, price, paid, discount type, auto-buy and a key.
 * The four boolean checks compare these ints with fixed codes. With all fields at their -1
 * defaults, every check returns false. clone copies the whole object, inherited fields included.
 */
package com.melnetro.android.bookcontent.bean;

/**
 * 收费书籍数据结构
 */
public class PayBookInfo extends BaseBookInfo implements Cloneable{

    private int payMode = -1; //计费模式
    private float price = -1; //原价价格
    private int paid = -1; //是否已经付费
    private int disType = -1;
    private int autoBuy = -1; //自动购买
    private String pubDecryptKey; //解密密钥

    /**
     * Starts the key as an empty string rather than null, so the getter and toString see a
     * non-null value until a setter replaces it.
     */
    public PayBookInfo() {
        pubDecryptKey  = "";
    }

    /**
     * 是否需要购买整本书
     */
    public boolean needBuyWholeBook() {
        return getPayMode() == 2 && getDisType() != 11;
    }

    /**
     * 是否可以下载完整书籍(共用)
     */
    public boolean canDownloadWholeBook() {
        return getPayMode() == 2
                || getPayMode() == 0;
    }

    /**
     * 是否可以下载完整书籍(未开启转码)
     */
    public boolean canDownloadAllBook() {
        return  getPayMode() == 0
                ||
                2 == getPayMode() &&
                        (
                                1 == getPaid() ||
                                        getPaid() == 0 && 11 == getDisType()
                        );
    }

    /**
     * 是否已付费
     */
    public boolean paidWholeBook() {
        return getPaid() == 1;
    }

    @Override
    public String toString() {
        return "PayBookInfo{" +
                "payMode=" + getPayMode() +
                ", price=" + getPrice() +
                ", paid=" + getPaid() +
                ", disType=" + getDisType() +
                ", autoBuy=" + getAutoBuy() +
                ", pubDecryptKey=" + getPubDecryptKey() +
                "} " + super.toString();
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

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public int getDisType() {
        return disType;
    }

    public void setDisType(int disType) {
        this.disType = disType;
    }

    public int getAutoBuy() {
        return autoBuy;
    }

    public void setAutoBuy(int autoBuy) {
        this.autoBuy = autoBuy;
    }

    public String getPubDecryptKey() {
        return pubDecryptKey;
    }

    public void setPubDecryptKey(String pubDecryptKey) {
        this.pubDecryptKey = pubDecryptKey;
    }

    /**
     * Object.clone copies every field, inherited ones included, and String fields are shared
     * rather than duplicated. Because the class implements Cloneable, super.clone does not throw
     * here; the null return would be reached only if it did.
     */
    @Override
    public PayBookInfo clone() {
        PayBookInfo info = null;
        try{
            info = (PayBookInfo)super.clone();
        }catch(CloneNotSupportedException e) {
        }
        return info;
    }
}
