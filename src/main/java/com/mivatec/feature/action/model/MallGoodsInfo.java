package com.mivatec.feature.action.model;

/**
 * 积分商城角标信息: the goods id the badge is for, its text and icon. Carried as the extra of the
 * "score_mall" red dot and shown on the personal tab's points mall item.
 */
public class MallGoodsInfo {
    private int mId;
    private String mTitle;
    private String mImageUrl;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }
}
