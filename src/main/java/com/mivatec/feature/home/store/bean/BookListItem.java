package com.mivatec.feature.home.store.bean;

/**
 * One category entry of the store: its id, name and picture. The picture is set from the
 * "picture" key and read back as the cover of the item.
 */
public class BookListItem extends StoreBaseBean {
    private int mId;
    private String mName;
    /**
     * 分类图片
     */
    private String mPictureUrl;

    public BookListItem() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPictureUrl(String pictureUrl) {
        this.mPictureUrl = pictureUrl;
    }

    public String getCoverUrl() {
        return mPictureUrl;
    }
}
