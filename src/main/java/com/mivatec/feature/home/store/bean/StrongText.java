/*
 * Pairs one piece of display text with a flag for showing it emphasised; it implements
 * Serializable, so both fields take part in default Java serialization.
 */
package com.mivatec.feature.home.store.bean;

import java.io.Serializable;

public class StrongText implements Serializable {
    /**
     * 展示的数据
     */
    private String mName;

    /**
     * 是否突出显示
     */
    private boolean mShowStrong;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean isShowStrong() {
        return mShowStrong;
    }

    public void setShowStrong(boolean showStrong) {
        this.mShowStrong = showStrong;
    }
}
