/*
 * Holds the state of one menu entry: identifier, title, flags, ordering index, day and night icons
 * and text colours, and an optional custom view. Menu.addMenuItem attaches the owning menu,
 * replaces the click listener and reads the index to pick the insertion point. Icons may be given
 * as a resource id or a Drawable, and the getters load a resource id once and cache the result.
 * OverflowMenuAdapter reads these getters when binding rows.
 */
package com.melnetro.android.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class MenuItem {
    /**
     * Zero marks "no resource" for icon ids; Android never assigns resource id 0, so it cannot
     * clash with a real drawable.
     */
    static final int NO_ICON = 0;

    protected Context mContext;
    protected final int mId;
    protected CharSequence mTitle;
    /**
     * -1 means unordered. Menu.getMenuItemIndex inserts an item with index n before the first
     * listed item whose index is non-negative and greater than n, otherwise it appends; items with
     * a negative index are always appended. Example: existing indexes [1, 3, -1] and a new index 2
     * give position 1, between 1 and 3; a new index 5 finds nothing greater and is appended.
     */
    protected int mIndex = -1;
    protected boolean mEnabled = true;
    protected boolean mVisible = true;
    protected boolean mChecked = false;
    protected boolean mShowTip = false;
    protected int mIconResId = NO_ICON;
    protected int mNightIconResId = NO_ICON;
    protected int mDayTextColor = NO_ICON;
    protected int mNightTextColor;
    protected Drawable mIconDrawable;
    protected Drawable mNightIconDrawable;
    protected String mJumpUrl;

    /**
     * Read by the click wrapper that Menu.addMenuItem installs when dismiss-on-click is on; false
     * keeps the popup open after this item is clicked.
     */
    protected boolean mIsAutoDismiss = true;
    protected boolean mAlwaysShow = false;
    private int mAlwaysShowWidth;
    private boolean mIconTransitionAnim = false;

    private Menu mMenu;
    private View mView;
    private View mCustomView;

    /**
     * Menu.addMenuItem overwrites this with its dismissing wrapper or with the menu-wide listener
     * current at that moment, so a listener set before adding is replaced.
     */
    protected OnItemClickListener mOnClickListener;

    public MenuItem(Context context, int id, CharSequence title) {
        mContext = context;
        mId = id;
        mTitle = title;
    }

    public MenuItem(Context context, int id, CharSequence title, int iconResId) {
        mContext = context;
        mId = id;
        mTitle = title;
        this.mIconResId = iconResId;
    }

    public MenuItem(Context context, int id, CharSequence title, int iconResId, int nightIconResId) {
        mContext = context;
        mId = id;
        mTitle = title;
        this.mIconResId = iconResId;
        this.mNightIconResId = nightIconResId;
    }

    public MenuItem(Context context, int id, CharSequence title, Drawable iconDrawable) {
        mContext = context;
        mId = id;
        mTitle = title;
        this.mIconDrawable = iconDrawable;
    }

    public MenuItem(Context context, int id, CharSequence title, Drawable iconDrawable, Drawable nightIconDrawable) {
        mContext = context;
        mId = id;
        mTitle = title;
        this.mIconDrawable = iconDrawable;
        this.mNightIconDrawable = nightIconDrawable;
    }

    /**
     * Custom-view items get no title; getTitle returns null unless setTitle is called.
     */
    public MenuItem(Context context, int id, View customView) {
        mContext = context;
        mId = id;
        this.mCustomView = customView;
    }


    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean vis) {
        this.mVisible = vis;
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setMenu(Menu menu) {
        mMenu = menu;
    }

    /**
     * @return The item's identifier
     */
    public int getItemId() {
        return mId;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Sets whether the item is enabled.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public boolean showTip() {
        return mShowTip;
    }

    public void setShowTip(boolean showTip) {
        this.mShowTip = showTip;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public MenuItem setTitle(int title) {
        // Resources.getText(id, def) returns the current title when the id yields no text, for
        // example id 0.
        mTitle = mContext.getResources().getText(title, mTitle);
        return this;
    }

    public MenuItem setTitle(CharSequence title) {
        this.mTitle = title;
        return this;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public MenuItem setJumpUrl(String jumpUrl) {
        this.mJumpUrl = jumpUrl;
        return this;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public boolean isAutoDismiss() {
        return mIsAutoDismiss;
    }

    public void setIsAutoDismiss(boolean isAutoDismiss) {
        this.mIsAutoDismiss = isAutoDismiss;
    }

    /**
     * Prefers an explicit Drawable. Otherwise it loads the resource once, stores it in
     * mIconDrawable and clears the id, so later calls return the cached object. Returns null when
     * neither is set.
     */
    public Drawable getIcon() {
        Drawable icon;
        if (mIconDrawable != null) {
            icon = mIconDrawable;
        } else if (mIconResId != NO_ICON) {
            icon = mContext.getResources().getDrawable(mIconResId);
            mIconResId = NO_ICON;
            mIconDrawable = icon;
        } else {
            icon = null;
        }
        return icon;
    }

    public MenuItem setIcon(Drawable icon) {
        mIconResId = NO_ICON;
        mIconDrawable = icon;
        return this;
    }

    /**
     * Clears the cached Drawable so the next getIcon loads this resource rather than the previous
     * icon.
     */
    public MenuItem setIcon(int iconResId) {
        mIconDrawable = null;
        mIconResId = iconResId;
        return this;
    }

    /**
     * Same lazy load and caching as getIcon, on the separate night fields; a missing night icon is
     * not filled in from the day icon.
     */
    public Drawable getNightIcon() {
        Drawable nightIcon;
        if (mNightIconDrawable != null) {
            nightIcon = mNightIconDrawable;
        } else if (mNightIconResId != NO_ICON) {
            nightIcon = mContext.getResources().getDrawable(mNightIconResId);
            mNightIconResId = NO_ICON;
            mNightIconDrawable = nightIcon;
        } else {
            nightIcon = null;
        }
        return nightIcon;
    }

    public MenuItem setNightIcon(Drawable icon) {
        mNightIconResId = NO_ICON;
        mNightIconDrawable = icon;
        return this;
    }

    public MenuItem setNightIcon(int iconResId) {
        mNightIconDrawable = null;
        mNightIconResId = iconResId;
        return this;
    }

    public void setDayTextColor(int color) {
        this.mDayTextColor = color;
    }

    public void setNightTextColor(int color) {
        this.mNightTextColor = color;
    }

    public int getDayTextColor() {
        return this.mDayTextColor;
    }

    public int getNightTextColor() {
        return this.mNightTextColor;
    }

    public int getAlwaysShowWidth() {
        return mAlwaysShowWidth;
    }

    public MenuItem setAlwaysShowWidth(int alwaysShowWidth) {
        this.mAlwaysShowWidth = alwaysShowWidth;
        return this;
    }

    public OnItemClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(OnItemClickListener listener) {
        mOnClickListener = listener;
    }

    public MenuItem setAlwaysShow(boolean isAlwaysShow) {
        mAlwaysShow = isAlwaysShow;
        return this;
    }

    public boolean isAlwaysShow() {
        return mAlwaysShow;
    }

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        mView = view;
    }

    public boolean isIconTransitionAnim() {
        return mIconTransitionAnim;
    }

    public void setIconTransitionAnim(boolean isIconTransitionAnim) {
        mIconTransitionAnim = isIconTransitionAnim;
    }

    public View getCustomView() {
        return mCustomView;
    }

    public void setCustomView(View view) {
        mCustomView = view;
    }

    /**
     * Receives the clicked item; Menu may wrap it to dismiss the popup before forwarding the
     * click.
     */
    public interface OnItemClickListener {
        void onClick(MenuItem item);
    }
}
