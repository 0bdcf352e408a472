/*
 * Stand-in for Taobao's szxing QR code writer (com.taobao.xcode.szxing.qrcode), which no registry
 * serves: a small replacement written from the calls this project makes; the encoding is done by
 * ZXing core (com.google.zxing:core). Colours of a drawn code: the
 * dark modules, the inner squares of the three position detection patterns, and the background.
 */
package com.taobao.xcode.szxing.qrcode;

import android.graphics.Color;

public class Option {
    private int foregroundColor = Color.BLACK;
    private int pdpInnerColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;

    public int getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public int getPdpInnerColor() {
        return pdpInnerColor;
    }

    public void setPdpInnerColor(int pdpInnerColor) {
        this.pdpInnerColor = pdpInnerColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
