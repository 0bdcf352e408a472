/*
 * Stand-in for the framework's app-update checker (an app-store service). No update endpoint is
 * named anywhere in the code or its configuration, so a check finds no newer version and shows
 * nothing.
 */
package com.melnetro.android.features.update;

/**
 * Checks for a newer version of the app; Settings asks on every opening.
 */
public class UpdateManager {

    private static UpdateManager sInstance;

    public static synchronized UpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateManager();
        }
        return sInstance;
    }

    public static synchronized void release() {
        sInstance = null;
    }

    /**
     * With no update server known, there is never a newer version to offer.
     */
    public void checkUpdate() {
    }
}
