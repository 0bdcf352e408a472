/*
 * Holds the display and click settings of one row on the personal page as a mutable bean.
 * ItemInfoProvider fills it, PersonalItemView reads it to decide which parts of the row to show,
 * and PersonalView switches on its type when the row is tapped. Setters return the same instance,
 * so a row can be built in one chained expression. Icon, button text, click listener, red point,
 * gap, intent and the stat fields have getters only here, so they keep Java defaults: null or
 * false.
 */
package com.mivatec.feature.home.personal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * “我的”页中的项的类型定义（各种入口等）
 */
public class ItemInfo {
    private Drawable icon;  // icon图标
    private CharSequence mTitle;    // 标题文本
    private String detail;  // 细节文字
    private String buttonText;  // 按钮文字
    private View.OnClickListener clickListener;

    /**
     * Read by PersonalItemView only inside its non-empty-title branch, so the red dot is tied to
     * the title being shown.
     */
    private boolean redPoint;
    private boolean arrowVisible = false;
    private boolean topLineVisible = false;
    /**
     * Defaults to null. PersonalItemView treats any value other than NONE or MARGIN_LINE, null
     * included, as a full-width bottom line.
     */
    private ItemBottomLineType bottomLineType;
    private boolean gapVisible;

    private Intent intent;

    private String statKey;
    private String statValue;

    private String imageUrl;

    /**
     * PersonalView's click handler switches on this value, so a row whose type is null makes that
     * switch throw NullPointerException. refreshItemView also finds rows by this value.
     */
    private ItemType type;

    /**
     * ItemInfoProvider sets it to -1 when no mall goods data is found, otherwise to the goods id.
     * PersonalView passes it to NoticeHistory when the score mall is opened.
     */
    private int id;

    public enum ItemType {
        DOWNLOAD,   // 离线下载
        COLLECTION_BOOK,    // 书籍收藏
        COLLECTION_BOOK_LIST,   // 书单收藏
        COLLECTION_GOLD_WORD,   // 金句收藏
        STORE_MALL, // 积分商城
        RECOMMEND_APP,  // 推荐给好友
        COMMENT_APP,
        SETTINGS
    }

    /**
     * Selects which of the row's two divider views is shown: none, the margin line, or the
     * full-width line.
     */
    public enum ItemBottomLineType {
        NONE,
        MARGIN_LINE,
        FULL_LINE
    }

    public Drawable getIconDrawable() {
        return icon;
    }

    public ItemType getType() {
        return type;
    }

    public ItemInfo setType(ItemType type) {
        this.type = type;
        return this;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public ItemInfo setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public String getDetail() {
        return detail;
    }

    public ItemInfo setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public String getButtonText() {
        return buttonText;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean hasRedPoint() {
        return redPoint;
    }

    public boolean isArrowVisible() {
        return arrowVisible;
    }

    public ItemInfo setArrowVisible(boolean isShow) {
        arrowVisible = isShow;
        return this;
    }

    public boolean isTopLineVisible() {
        return topLineVisible;
    }

    public ItemInfo setTopLineVisible(boolean visible) {
        topLineVisible = visible;
        return this;
    }

    public ItemBottomLineType getBottomLineType() {
        return bottomLineType;
    }

    public ItemInfo setBottomLineType(ItemBottomLineType bottomLineType) {
        this.bottomLineType = bottomLineType;
        return this;
    }

    public boolean isGapVisible() {
        return gapVisible;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getStatKey() {
        return statKey;
    }

    public String getStatValue() {
        return statValue;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ItemInfo setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public int getId() {
        return id;
    }

    public ItemInfo setId(int id) {
        this.id = id;
        return this;
    }
}
