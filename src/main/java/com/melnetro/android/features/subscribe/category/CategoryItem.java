package com.melnetro.android.features.subscribe.category;

import android.text.TextUtils;

import com.melnetro.android.features.discovery.data.bean.WmItem;

import java.util.Collection;
import java.util.List;

/**
 * One category of subscription accounts in the category list: its id and the name shown.
 */
public class CategoryItem {

    private String id;
    private String name;
    /**
     * The WeMedia accounts of this category, with the current user's follow state.
     */
    public List<WmItem> wmlist;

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

    public List<WmItem> getWmItems() {
        return wmlist;
    }

    /**
     * Marks as followed exactly the accounts whose ids are given; null marks none and drops the
     * requests still pending.
     */
    public void setSelectedWm(Collection<String> wmIds) {
        if (wmlist == null) {
            return;
        }
        for (WmItem item : wmlist) {
            if (item == null) {
                continue;
            }
            item.setFollowed(wmIds != null && wmIds.contains(item.getWmId()));
            if (wmIds == null) {
                item.setRequesting(false);
            }
        }
    }
}
