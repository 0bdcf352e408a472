/*
 * Holds one store module for display. Its template and data type are set in the constructor and
 * have no setters; the module also holds optional header text, links, a style and a typed list of
 * items. T limits the items to StoreBaseBean subtypes, so one class can carry any such item list,
 * tagged by DataType.
 */
package com.mivatec.feature.home.store.bean;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * 书城基本模块信息
 */
public class BaseStoreModulInfo<T extends StoreBaseBean> {
    private int mId;
    private String mTitle;
    private String subTitle;
    private String moreLink;
    private String iconUrl;

    private Template template;
    private DataType dataType;
    private List<T> data;

    private ModuleStyle style;

    /**
     * Both arguments are required and cannot be changed later, so they fix how the module is
     * classified for its whole life. The other fields stay null or 0 until a setter is called.
     */
    public BaseStoreModulInfo(@NonNull Template template, @NonNull DataType dataType) {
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
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getMoreLink() {
        return moreLink;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * setData keeps the list it is given, and getData returns that same reference.
     */
    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public ModuleStyle getStyle() {
        return style;
    }

    public void setStyle(ModuleStyle style) {
        this.style = style;
    }

    public enum DataType {
        BANNER,
        BOOK,
        NEW_BOOK,
        CATEGORY_BOOK,
        CATEGORY,
        BOOK_LIST
    }

    public enum Template {
        BANNER(1),
        SLIDE_GRID_BOOK(2),
        LIST_BOOK(3),
        GRID_BOOK(4),
        LABEL_LIST_BOOK(5),
        GRID_CATEGORY(6),
        LIST_BOOK_LIST(7);
        /**
         * Each template carries a fixed integer code from 1 to 7, in declaration order; for
         * example, getValue on GRID_CATEGORY returns 6.
         */
        private int mValue;
        Template(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
    }
}
