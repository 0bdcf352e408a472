/*
 * Carries options for a share card: a style, a night flag and an icon resource.
 * ShareStyleView.setStyleOption reads only the style and maps each of six values to its own
 * layout.
 */
package com.mivatec.feature.share.bean;

import com.mivatec.feature.share.StyleConstant;

/**
 * 分享的可配置项
 */
public class ShareStyleOption {
    private StyleConstant.Style style;
    private boolean night;
    private int iconRes;

    public StyleConstant.Style getStyle() {
        return style;
    }

    public void setStyle(StyleConstant.Style style) {
        this.style = style;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setNight(boolean night) {
        this.night = night;
    }
}
