/*
 * Holds one discovery card read from the recommend feed: its type, ids, display text, cover URL,
 * related book ids, position and an extra JSON object. getType and isVideo turn a book whose cover
 * URL names a video file into a video card.
 */
package com.mivatec.feature.home.discovery;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

public class DiscoveryItem {

    /**
     * Most type values come from the feed's type field. TYPE_VIDEO is only produced by getType,
     * and TYPE_ENDING is set by the parser for the closing card.
     */
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_BOOK_LIST = 2;
    public static final int TYPE_GOLD_COIN = 3;
    public static final int TYPE_VIDEO = 100;
    // 最后一页(自定义类型)
    public static final int TYPE_ENDING = 999;
    public static final int TYPE_CATEGORY = 4;

    private int mType;
    private int mId;
    private String mTitle;
    private int tag;
    private String mName;
    private String mAuthor;
    private String mImageUrl;
    /**
     * Stays null when the feed item had no non-empty books array.
     */
    private List<String> bookIds;
    private int mIconId;
    private Uri uri;
    /**
     * Position in the parsed feed; the ending card takes the value after the last recommend.
     */
    private int mIndex;
    private JSONObject extInfo;

    public int getType() {
        // mType 1 with cover "a.mp4" returns 100, while mType 2 with the same cover stays 2.
        if(mType == TYPE_BOOK && isVideo()) {
            return TYPE_VIDEO;
        } else {
            return mType;
        }
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public List<String> getBookIds() {
        return bookIds;
    }

    public void setBookIds(List<String> bookIds) {
        this.bookIds = bookIds;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setIconId(int iconId) {
        this.mIconId = iconId;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public JSONObject getExtInfo() {
        return extInfo;
    }


    public void setExtInfo(JSONObject extInfo) {
        this.extInfo = extInfo;
    }

    public boolean isVideo() {
        // The suffix match is case-sensitive and includes any query string, so "a.MP4" and
        // "a.mp4?x=1" are not videos.
        return !TextUtils.isEmpty(mImageUrl) &&
                (mImageUrl.endsWith(".mp4") || mImageUrl.endsWith(".mpeg4") || mImageUrl.endsWith(".mpeg"));
    }
}
