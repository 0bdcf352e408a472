/*
 * Describes one tab: its background, icon, text, text colours, tag and view id. Each setter
 * returns this, so one instance can be built in a single chain of calls.
 */
package com.melnetro.android.ui.tabhost;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Tab的显示信息和tag信息
 */
public class StateTabInfo {

    private Drawable mTabBackground;
    private Drawable mTabDrawable;
    private String mText;
    private ColorStateList mTextColorList;
    private String mTag;

    private int mId;

    public StateTabInfo setId(int id) {
        this.mId = id;
        return this;
    }

    public StateTabInfo setText(String text) {
        this.mText = text;
        return this;
    }

    /**
     * A ColorStateList uses the first row whose states all match the view, so the order here sets
     * the priority: focused, then pressed, then selected, then the empty row, which matches any
     * state and so acts as the default. For example, a tab that is both pressed and selected shows
     * pressColor. The value passed as checkedColor is tied to state_selected.
     */
    public StateTabInfo setTextColor(int normalColor, int pressColor, int checkedColor, int focusedColor) {
        int[] colors = new int[]{focusedColor, pressColor, checkedColor, normalColor};
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        mTextColorList = new ColorStateList(states, colors);
        return this;
    }

    public StateTabInfo setTextColor(ColorStateList colorList) {
        this.mTextColorList = colorList;
        return this;
    }

    public StateTabInfo setTabDrawable(Drawable drawable) {
        this.mTabDrawable = drawable;
        return this;
    }

    public StateTabInfo setTabBackground(Drawable drawable) {
        this.mTabBackground = drawable;
        return this;
    }

    public StateTabInfo setTag(String tag) {
        this.mTag = tag;
        return this;
    }

    public String getText() {
        return mText;
    }

    public ColorStateList getTextColor() {
        return mTextColorList;
    }

    public Drawable getTabDrawable() {
        return mTabDrawable;
    }

    public Drawable getTabBackground() {
        return mTabBackground;
    }

    public String getTag() {
        return mTag;
    }

    public int getId() {
        return mId;
    }
}
