package com.mivatec.feature.home.store.bean;

/**
 * An entry of the store's entry module. Type 0 opens all categories, type 1 the book list
 * centre; the red mark tells of something new behind the entry.
 */
public class StoreEntry extends StoreBaseBean {
    private String mTitle;
    private String mDesc;
    private String mIconUrl;
    /**
     * 是否显示红点
     */
    private boolean mShowRed;
    /**
     * 0 分类, 1 书单
     */
    private int mType;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getImageUrl() {
        return mIconUrl;
    }

    public void setShowRed(boolean showRed) {
        this.mShowRed = showRed;
    }

    public boolean isRedDot() {
        return mShowRed;
    }

    public void setRedDot(boolean redDot) {
        this.mShowRed = redDot;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }
}
