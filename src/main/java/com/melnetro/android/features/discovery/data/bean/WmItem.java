package com.melnetro.android.features.discovery.data.bean;

import android.text.TextUtils;

/**
 * A subscription account (we-media, "wm") as the follow buttons and lists hold it: the account of
 * data.model.WmItem plus whether a follow request for it is in flight.
 */
public class WmItem extends com.melnetro.android.features.discovery.data.model.WmItem {

    private boolean requesting;

    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    /**
     * Whether the other item stands for the same account (same wm id).
     */
    public boolean isSameWm(WmItem other) {
        return other != null && TextUtils.equals(getWmId(), other.getWmId());
    }

    public String getDebugInfo() {
        return "wmId=" + getWmId() + " wmName=" + getWmName() + " followed=" + isFollowed()
                + " requesting=" + requesting;
    }
}
