/*
 * Data for one popup notice, as filled from the server by PopupActionHandler. Style 1 shows
 * content as toast text and style 2 as an image URL, while id only goes into click statistics.
 */
package com.mivatec.feature.action.notice;

public class NoticeItem {
    /**id*/
    private int mId;

    /**消息样式*/
    private int style;

    /**内容,可能是图片连接也有可能是内容*/
    private String mContent;

    /**
     * Show-once key, stored in NoticeHistory with the "_notice_" token.
     */
    private int key;

    /**行为*/
    private String mAction;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }
}
