package com.melnetro.android.features.discovery.data.model;

/**
 * One subscription account (we-media, "wm") in the discovery feed and search results: its id,
 * its name and whether the user follows it.
 */
public class WmItem {

    private String wmId;
    private String wmName;
    private boolean followed;

    public String getWmId() {
        return wmId;
    }

    public void setWmId(String wmId) {
        this.wmId = wmId;
    }

    public String getWmName() {
        return wmName;
    }

    public void setWmName(String wmName) {
        this.wmName = wmName;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
