/*
 * Plain mutable holder of an int id, a title and an image URL; each value is read and written only
 * through its getter and setter, with no checks, so unset fields stay 0 or null.
 */
package com.mivatec.feature.action.model;

/**
 * 积分商城角标信息：init 配置 tips.scoreMall 的 id、text、icon，随红点 "score_mall" 交给"我的"页的商城条目。
 */
public class MallGoodsInfo {
    private int id;
    private String title;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
