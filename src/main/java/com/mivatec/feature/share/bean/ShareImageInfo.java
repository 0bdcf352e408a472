/*
 * Holds what one shareable image card shows: book and chapter identifiers, the quoted text, book
 * details, a jump link and display flags. ShareStyleView.setData reads the content, book name,
 * author and jump URL from it, and the jump URL becomes the card's QR code. Setters store values
 * without validation, so any string left unset stays null.
 */
package com.mivatec.feature.share.bean;

import java.io.Serializable;

public class ShareImageInfo implements Serializable {
    /**
     * These are the possible values of type; a new instance starts as TYPE_GOLD (0) until setType
     * changes it.
     */
    public static final int TYPE_GOLD = 0;
    public static final int TYPE_TEXT = 1;
    /**
     * 书籍id
     */
    private int mID;
    /**
     * 章节id
     */
    private int mCid;
    /**
     * 来自哪一页
     */
    private String mPage;
    /**
     * 分享内容的类型
     */
    private int type = TYPE_GOLD;
    /**
     * 书籍名称
     */
    private String mBookName;
    /**
     * 作者名称
     */
    private String mAuthor;
    /**
     * 跳转链接
     */
    private String mJumpUrl;
    /**
     * 内容
     */
    private String mContent;
    /**
     * 是否是夜间模式
     */
    private boolean mIsNight;

    private String mCoverUrl;

    private String mIntroduction;

    /**
     * Defaults to true, unlike ShareContentInfo's big-icon flag, which starts false as a plain
     * boolean field.
     */
    private boolean mIsBigIcon = true;

    public int getID() {
        return mID;
    }

    public void setID(int ID) {
        this.mID = ID;
    }

    public int getCid() {
        return mCid;
    }

    public void setCid(int cid) {
        this.mCid = cid;
    }

    public String getPage() {
        return mPage;
    }

    public void setPage(String page) {
        this.mPage = page;
    }

    public int getType() {
        return type;
    }

    /**
     * Takes any int; nothing restricts it to TYPE_GOLD or TYPE_TEXT.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String bookName) {
        this.mBookName = bookName;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    /**
     * ShareStyleView passes this unchanged to QrCodeFactory.createQrBitmap, so it is the text
     * encoded in the shared QR code.
     */
    public void setJumpUrl(String jumpUrl) {
        this.mJumpUrl = jumpUrl;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public boolean isNight() {
        return mIsNight;
    }

    public void setNight(boolean night) {
        mIsNight = night;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public String getIntroduction() {
        return mIntroduction;
    }

    public void setIntroduction(String introduction) {
        mIntroduction = introduction;
    }

    public boolean isBigIcon() {
        return mIsBigIcon;
    }

    public void setBigIcon(boolean bigIcon) {
        mIsBigIcon = bigIcon;
    }


}
