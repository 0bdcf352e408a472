package com.melnetro.android.features.subscribe.category;

import android.text.TextUtils;

/**
 * One category of subscription accounts in the category list: its id and the name shown.
 */
public class CategoryItem {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Two items stand for the same category when their ids are equal.
     */
    public boolean isSameCategory(CategoryItem other) {
        return other != null && TextUtils.equals(id, other.id);
    }
}
