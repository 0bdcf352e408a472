package com.mivatec.feature.home.store.bean;

/**
 * One banner page of the store: id, subject, image and the action url routed on a tap.
 */
public class StoreBanner extends StoreBaseBean {
    private int mId;
    private String mName;
    private String mImageUrl;
    /**
     * 点击后跳转的链接
     */
    private String mActionUrl;

    public StoreBanner() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.mActionUrl = actionUrl;
    }

    public String getAction() {
        return mActionUrl;
    }
}
