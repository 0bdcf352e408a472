/*
 * Plain holder for the layout engine's base values: root path, horizontal and vertical screen dpi,
 * and manufacturer. The setters do no checking, so an unset dpi stays 0 and an unset string stays
 * null.
 */
package com.melnetro.android.reader.core.model;

/**
 * 排版引擎的基础数据：根目录、屏幕 dpi、厂商
 */
public class BasicData {

    private String rootPath;
    private int dpiX;
    private int dpiY;
    private String manufacturer;

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public int getDpiX() {
        return dpiX;
    }

    public void setDpiX(int dpiX) {
        this.dpiX = dpiX;
    }

    public int getDpiY() {
        return dpiY;
    }

    public void setDpiY(int dpiY) {
        this.dpiY = dpiY;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
}
