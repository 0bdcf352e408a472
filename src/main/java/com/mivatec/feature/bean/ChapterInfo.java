package com.mivatec.feature.bean;

import android.text.TextUtils;

/**
 * Chapter bean; each flag stays false until it is set.
 */
public class ChapterInfo {

    private int mCid;
    private String mTitle;
    private String audioUrl;
    private String mContent;

    /**
     * Ordering key for the chapter; this class does not sort by it itself.
     */
    private int sortOrder;

    private boolean offline;
    private boolean collected;
    private boolean vip;
    private boolean free;

    /**
     * Free, vip, offline and collected are separate flags, and nothing here makes them consistent
     * with each other.
     */
    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getCid() {
        return mCid;
    }

    public void setCid(int mCid) {
        this.mCid = mCid;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * A chapter is built with its content already in hand, so it is never still loading.
     */
    public boolean isLoading() {
        return false;
    }

    /**
     * A chapter whose content did not come with the book counts as failed to load.
     */
    public boolean isLoadFailed() {
        return TextUtils.isEmpty(mContent);
    }
}
