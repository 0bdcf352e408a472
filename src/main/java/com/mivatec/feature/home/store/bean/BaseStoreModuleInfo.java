/*
 * Holds one store module: its template and data type, which are fixed at construction, plus title
 * texts, a "more" link, the item list of type T and the tracking info. Module views read all of
 * these when binding and when recording clicks. Several accessor pairs are second names for the
 * same field, so writing through either name changes what both getters return.
 */
package com.mivatec.feature.home.store.bean;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * T is bounded by StoreBaseBean, and each view that reads getData relies on the list holding the
 * element type it casts to.
 */
public class BaseStoreModuleInfo<T extends StoreBaseBean> {
    private Template template;
    private DataType dataType;
    private int mId;
    private String mTitle;
    private String titleDesc;
    private String moreUrl;
    private String moreText;
    private String moreDesc;
    private List<T> data;
    /**
     * 整个模块点击事件统计信息
     */
    private ModuleTrackInfo clickStat;

    /**
     * Template and data type have no setters, so a module's kind cannot change after it is
     * created.
     */
    public BaseStoreModuleInfo(@NonNull Template template, @NonNull DataType dataType) {
        this.template = template;
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Template getTemplate() {
        return template;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitleDesc() {
        return titleDesc;
    }

    public void setTitleDesc(String titleDesc) {
        this.titleDesc = titleDesc;
    }

    /**
     * Writes titleDesc, the same field as setTitleDesc, so getTitleDesc returns whichever of the
     * two was called last.
     */
    public void setDesc(String desc) { this.titleDesc = desc; }

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public String getMoreText() {
        return moreText;
    }

    public void setMoreText(String moreText) {
        this.moreText = moreText;
    }

    /**
     * The right title is moreText under another name, so setRightTitle and setMoreText overwrite
     * each other.
     */
    public String getRightTitle() { return moreText; }
    public void setRightTitle(String rightTitle) { this.moreText = rightTitle; }
    public void setMoreDesc(String moreDesc) { this.moreDesc = moreDesc; }
    /**
     * Returns moreDesc, which only setMoreDesc writes.
     */
    public String getButtonText() { return moreDesc; }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public ModuleTrackInfo getClickStat() {
        return clickStat;
    }

    public void setClickStat(ModuleTrackInfo clickStat) {
        this.clickStat = clickStat;
    }

    /**
     * Reads and writes the same field as getClickStat and setClickStat.
     */
    public ModuleTrackInfo getTrackInfo() { return clickStat; }
    public void setTrackInfo(ModuleTrackInfo trackInfo) { this.clickStat = trackInfo; }


    public enum Template {
        BANNER(1),
        SLIDE_GRID_BOOK(2),
        LIST_BOOK(3),
        GRID_BOOK(4),
        LABEL_LIST_BOOK(5),
        GRID_CATEGORY(6),
        LIST_BOOK_LIST(7),
        ENTRY(8),
        TOPIC(9),
        HISTORY(10);

        private int mValue;

        Template(int value) {
            this.mValue = value;
        }

        /**
         * Gives each template a numeric code from BANNER as 1 up to HISTORY as 10; for example,
         * GRID_BOOK gives 4.
         */
        public int getValue() {
            return mValue;
        }
    };

    public enum DataType {
        BANNER, BOOK, NEW_BOOK, CATEGORY_BOOK, CATEGORY, BOOK_LIST, ENTRY,TOPIC,HISTORY
    };

}
