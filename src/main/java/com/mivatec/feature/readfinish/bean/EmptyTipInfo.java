/*
 * Immutable title and description pair, set only in the constructor, that
 * ReadFinishCardView.showError takes from DoneTipsManager.randomTip() for its empty card.
 */
package com.mivatec.feature.readfinish.bean;

/**
 * 完成阅读空界面提示语
 */
public class EmptyTipInfo {
    private String title;
    private String desc;

    public EmptyTipInfo(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

}
