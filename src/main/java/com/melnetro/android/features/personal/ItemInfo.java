/*
 * Holds the display data for one row of a personal-page list: its type, icon, title texts, click
 * listener, state flags and bottom-line style. The setters return the same instance so a row can
 * be built in one chained expression. Icon, subtitle, summary, listener, badge, intent, action
 * text and detail text have getters but no setters here. Those fields start as null or false.
 */
package com.melnetro.android.features.personal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ItemInfo {

    /**
     * Kind of row; itemType stays null until setItemType is called.
     */
    public enum ItemType {
        DOWNLOAD,
        COLLECTION_BOOK,
        COLLECTION_BOOK_LIST,
        COLLECTION_GOLD_WORD,
        RECOMMEND_APP,
        COMMENT_APP,
        SETTINGS
    }

    public enum ItemBottomLineType {
        NONE, MARGIN_LINE, FULL_LINE
    }

    /**
     * May be null, since nothing in this class assigns it.
     */
    private Drawable iconDrawable;
    private ItemType itemType;
    /** 标题 */
    private CharSequence mTitle;
    /** 副标题 */
    private String subtitle;
    /** 摘要 */
    private String summary;
    private View.OnClickListener clickListener;
    private boolean checked;
    /**
     * Defaults to false, so a freshly built item reports disabled until setEnabled(true) is
     * called.
     */
    private boolean enabled;
    private boolean showDivider;
    /**
     * Starts as null, so a reader must handle null as well as the three enum values.
     */
    private ItemBottomLineType bottomLineType;
    private boolean showBadge;
    private Intent intent;
    private String actionText;
    private String detailText;

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public ItemType getItemType() {
        return itemType;
    }

    /**
     * Returns this so calls chain, e.g. new
     * ItemInfo().setItemType(ItemType.SETTINGS).setTitle(t).setEnabled(true).
     */
    public ItemInfo setItemType(ItemType itemType) {
        this.itemType = itemType;
        return this;
    }

    /**
     * Typed as CharSequence rather than String, so styled or spanned text passed to setTitle comes
     * back unchanged.
     */
    public CharSequence getTitle() {
        return mTitle;
    }

    public ItemInfo setTitle(CharSequence title) {
        this.mTitle = title;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean isChecked() {
        return checked;
    }

    public ItemInfo setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ItemInfo setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public ItemInfo setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        return this;
    }

    public ItemBottomLineType getBottomLineType() {
        return bottomLineType;
    }

    public ItemInfo setBottomLineType(ItemBottomLineType bottomLineType) {
        this.bottomLineType = bottomLineType;
        return this;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getActionText() {
        return actionText;
    }

    public String getDetailText() {
        return detailText;
    }
}
