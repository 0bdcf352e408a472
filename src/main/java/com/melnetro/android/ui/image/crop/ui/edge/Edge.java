/*
 * Holds the crop window's four side coordinates as mutable state on the enum constants, so every
 * user of Edge shares one window.
 */
package com.melnetro.android.ui.image.crop.ui.edge;

/**
 * <ul>
 * <li>Function: 裁剪框的四条边，坐标为裁剪容器内的像素坐标；CropOverlayView 设置，CropContainerView 读取。</li>
 * </ul>
 */
public enum Edge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    private float mCoordinate;

    public float getCoordinate() {
        return mCoordinate;
    }

    public void setCoordinate(float coordinate) {
        mCoordinate = coordinate;
    }

    public void offset(float distance) {
        mCoordinate += distance;
    }
}
