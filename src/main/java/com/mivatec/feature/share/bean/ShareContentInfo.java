/*
 * Carries the parameters of one share action: an untyped payload plus night-mode, big-icon,
 * source-page, id and type values, set and read through plain accessors with no checks. Being
 * Serializable, it can travel in an Intent or Bundle, but serializing fails at run time if the
 * object stored in mData is not itself serializable.
 */
package com.mivatec.feature.share.bean;

import java.io.Serializable;

public class ShareContentInfo implements Serializable {
    private Object mData;
    private boolean mIsNight;
    private boolean mIsBigIcon;
    private String mFromPage;
    private int mID;
    private int mType;

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }

    public boolean isNight() {
        return mIsNight;
    }

    public void setNight(boolean night) {
        mIsNight = night;
    }

    public boolean isBigIcon() {
        return mIsBigIcon;
    }

    public void setBigIcon(boolean bigIcon) {
        mIsBigIcon = bigIcon;
    }

    public String getFromPage() {
        return mFromPage;
    }

    public void setFromPage(String fromPage) {
        mFromPage = fromPage;
    }

    public int getID() {
        return mID;
    }

    public void setID(int ID) {
        this.mID = ID;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

}
