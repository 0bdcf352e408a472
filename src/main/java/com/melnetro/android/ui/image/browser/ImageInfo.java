/*
 * Holds one image for the browser: its URL, optional referrer, title and description, plus width
 * and height that are filled in later through setters.
 */
package com.melnetro.android.ui.image.browser;

public class ImageInfo {

    private String mUrl;

    private String mReferrer;

    private int mWidth;//图片宽度

    private int mHeight;//图片高度

    private String mTitle;

    private String mDescription;//图片描述

    public ImageInfo(String url, String title, String description) {
        this(url, null, title, description);
    }

    /**
     * The referrer may be null, which is what the three-argument constructor passes; width and
     * height stay 0 until set.
     */
    public ImageInfo(String url, String referrer, String title, String description) {
        mUrl = url;
        mReferrer = referrer;
        mTitle = title;
        mDescription = description;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getReferrer() {
        return mReferrer;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}
