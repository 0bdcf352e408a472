/*
 * Holds the signer data that BookSignView.bind shows. The name and description go into text views,
 * while the avatar URL and the separate signature image URL are loaded into two NetImageViews.
 */
package com.mivatec.feature.mall.a;

public class Signer {

    private String mName;
    private String description;
    private String mImageUrl;
    private String avatarUrl;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String url) {
        this.mImageUrl = url;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
