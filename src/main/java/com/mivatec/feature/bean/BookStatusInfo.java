/*
 * Holds a book's per-user status as three independent values: collected and free flags that
 * default to false, and a tag id list that stays null until set.
 */
package com.mivatec.feature.bean;

import java.util.List;

public class BookStatusInfo {
    private boolean mIsCollected;
    private List<Integer> tagIds;
    private boolean free;

    public boolean isCollected() {
        return mIsCollected;
    }

    public void setCollected(boolean mIsCollected) {
        this.mIsCollected = mIsCollected;
    }

    public List<Integer> getTagIds() {
        return tagIds;
    }

    public void setTagIds(List<Integer> tagIds) {
        this.tagIds = tagIds;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }
}
