/*
 * Describes one store item with an id, title, subtitle, description, image URL and a list of
 * styled texts. Some setters and getters are alternate names for the same fields.
 */
package com.mivatec.feature.home.store.bean;

import java.util.List;

public class StoreItemInfo extends StoreBaseBean {
    /**
     * id
     */
    private int mId;
    /**
     * 显示的标题
     */
    private String mTitle;
    /**
     * 文本列表，可能需要突出显示
     */
    private List<StrongText> texts;
    /**
     * 副标题
     */
    private String subTitle;
    /**
     * 描述
     */
    private String mDesc;
    private String mImageUrl;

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

    public List<StrongText> getTexts() {
        return texts;
    }

    public void setTexts(List<StrongText> texts) {
        this.texts = texts;
    }

    /**
     * setTags and getStrongTextList share the texts field with setTexts and getTexts, so tags and
     * texts are one and the same list.
     */
    public void setTags(List<StrongText> tags) { this.texts = tags; }
    public List<StrongText> getStrongTextList() { return texts; }
    /**
     * The image URL can only be set through this method, and getImageUrl returns null until it has
     * been called.
     */
    public void setTopicImage(String topicImage) { this.mImageUrl = topicImage; }
    public String getImageUrl() { return mImageUrl; }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }
}
