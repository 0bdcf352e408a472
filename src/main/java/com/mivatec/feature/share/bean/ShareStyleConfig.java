/*
 * Holds the resolved look of one share style: text, border, QR and time colors, a background as
 * either a color or a drawable, icon and placeholder resources, and a cover address.
 * ShareStyleView.setStyleConfig applies it to the views of whatever layout is currently inflated.
 * ShareStyleView.updateContent reads the accent color for the QR bitmap and falls back to black
 * when no config is set.
 */
package com.mivatec.feature.share.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.mivatec.feature.share.StyleConstant;

/**
 * 保存一种分享样式的配置参数
 */

public class ShareStyleConfig {
    private int backgroundColor;
    /**
     * When non-null, ShareStyleView uses this instead of backgroundColor; the color is only the
     * fallback.
     */
    private Drawable backgroundDrawable;
    private int contentColor;
    /**
     * Drives both the 1 px border stroke and the tint of the content divider in ShareStyleView.
     */
    private int borderColor;
    private int iconColor;
    private int iconRes;
    /**
     * ShareStyleView uses this for the app name and description text, and as the color the QR
     * bitmap is generated in.
     */
    private int accentColor;
    /**
     * Re-tints the QR drawable already shown, after updateContent drew it in accentColor.
     */
    private int qrColor;
    private int qrBackgroundColor;
    private int timeColor;
    /**
     * Drawable resource id shown in the cover view when getCoverUrl is empty or null.
     */
    private int placeholderRes;
    private String mCoverUrl;
    private Bitmap previewBitmap;
    private StyleConstant.Color color;
    private boolean alphaNight;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setColor(StyleConstant.Color color) {
        this.color = color;
    }


    public int getContentColor() {
        return contentColor;
    }

    public void setContentColor(int contentColor) {
        this.contentColor = contentColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getTimeColor() {
        return timeColor;
    }

    public void setTimeColor(int timeColor) {
        this.timeColor = timeColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public int getQrColor() {
        return qrColor;
    }

    public void setQrColor(int qrColor) {
        this.qrColor = qrColor;
    }

    public int getQrBackgroundColor() {
        return qrBackgroundColor;
    }

    public void setQrBackgroundColor(int qrBackgroundColor) {
        this.qrBackgroundColor = qrBackgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public void setPlaceholderRes(int placeholderRes) {
        this.placeholderRes = placeholderRes;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public boolean isAlphaNight() {
        return alphaNight;
    }

    public void setAlphaNight(boolean alphaNight) {
        this.alphaNight = alphaNight;
    }
}
