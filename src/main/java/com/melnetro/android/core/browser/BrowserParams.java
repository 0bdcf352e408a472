/*
 * Holds the options for opening a page: title, URL, fullscreen flag, integer flags and the
 * BrowserActivity subclass to launch. Every setter returns this, so calls can be chained on one
 * instance.
 */
package com.melnetro.android.core.browser;

/**
 * 　打开新页面的参数封装
 */
public class BrowserParams {

    private String mTitle;
    private String mUrl;
    private boolean fullscreen;
    /**
     * Starts at 0 and stays 0 unless setFlags is called.
     */
    private int flags = 0;
    /**
     * Defaults to BrowserActivity itself. setActivityClass ignores null, so passing null keeps
     * whichever class was set last.
     */
    private Class<? extends BrowserActivity> activityClass = BrowserActivity.class;

    public String getTitle() {
        return mTitle;
    }

    public BrowserParams setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public BrowserParams setUrl(String mUrl) {
        this.mUrl = mUrl;
        return this;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public BrowserParams setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        return this;
    }

    public int getFlags() {
        return flags;
    }

    public BrowserParams setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public Class<? extends BrowserActivity> getActivityClass() {
        return activityClass;
    }

    public BrowserParams setActivityClass(Class<? extends BrowserActivity> activityClass) {
        if (activityClass != null) {
            this.activityClass = activityClass;
        }
        return this;
    }
}
