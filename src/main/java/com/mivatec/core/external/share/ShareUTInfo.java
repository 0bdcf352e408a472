/*
 * Mutable, chainable holder for the analytics fields of one share event. It also holds the fixed
 * string values those fields take and maps share platforms to the short codes logged with each
 * event. Setters return this, so a caller can build it in one expression. ShareController reads it
 * through the getters and overwrites only the media type. It implements Serializable, so it can be
 * passed as a Serializable extra.
 */
package com.mivatec.core.external.share;

import com.bravadex.android.service.PlatformConfig;

import java.io.Serializable;

/**
 * 定义分享相关的 UT 数据
 *
 */
public class ShareUTInfo implements Serializable {

    /**
     * Values for the page key. Some strings, such as book and h5, also appear among the data
     * types, so the key they are sent under matters.
     */
    public static final String PAGE_BOOK = "book";// 书籍详情
    public static final String PAGE_READ = "read";// 阅读器
    public static final String PAGE_READ_END = "readend";// 阅读完本
    public static final String PAGE_H5 = "h5";// H5页面
    public static final String PAGE_BOOK_COLLECT = "bookcollect";
    public static final String PAGE_WORD_COLLECT = "wordcollect";
    public static final String PAGE_PLAY = "play";// 播放器
    public static final String PAGE_BOOK_LIST = "booklist";// 书单详情

    public static final String DATA_TYPE_BOOK = "book";// 书籍
    public static final String DATA_TYPE_CONTENT = "content";// 内容
    public static final String DATA_TYPE_WORD = "word";// 佳句分享
    public static final String DATA_TYPE_H5 = "h5";// H5分享
    public static final String DATA_TYPE_BOOK_LIST = "booklist";// 书单分享
    public static final String DATA_TYPE_READ_DATA = "readdata";
    /**
     * Values for the media key; -1, the field's default, means neither was set.
     */
    public static final int MEDIA_TYPE_URL = 0;
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Platform codes returned by convertUTPlartform.
     */
    public static final String PLATFORM_IMG = "img";
    public static final String PLATFORM_WX_CIRCLE = "circle";
    public static final String PLATFORM_WX = "wx";
    public static final String PLATFORM_WB = "wb";
    public static final String PLATFORM_DD = "dd";
    public static final String PLATFORM_COPY = "copy";
    public static final String PLATFORM_SAVE = "save";
    public static final String PLATFORM_MORE = "more";

    private String mPage;// 页面
    private String mDataType;// 数据类型
    private String mId;
    /**
     * Defaults to 0, which sendShareStatistics treats as absent.
     */
    private int mCid;
    private int mMediaType = -1;// 媒体类型
    /**
     * -1 means unset; style and color are sent only when at least one of them is 0 or more.
     */
    private int mImgStyle = -1;// 图片类型
    private int mImgColor = -1;// 图片颜色

    public String getPage() {
        return mPage;
    }

    public ShareUTInfo setPage(String page) {
        mPage = page;
        return this;
    }

    public String getDataType() {
        return mDataType;
    }

    public ShareUTInfo setDataType(String dataType) {
        mDataType = dataType;
        return this;
    }

    public String getId() {
        return mId;
    }

    /**
     * Stores the int as decimal text, so setId(42) and setId("42") give the same value.
     */
    public ShareUTInfo setId(int id) {
        mId = String.valueOf(id);
        return this;
    }

    public ShareUTInfo setId(String id) {
        mId = id;
        return this;
    }

    public int getCid() {
        return mCid;
    }

    public ShareUTInfo setCid(int cid) {
        mCid = cid;
        return this;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public ShareUTInfo setMediaType(int mediaType) {
        mMediaType = mediaType;
        return this;
    }

    public int getImgStyle() {
        return mImgStyle;
    }

    public ShareUTInfo setImgStyle(int imgStyle) {
        mImgStyle = imgStyle;
        return this;
    }

    public int getImgColor() {
        return mImgColor;
    }

    public ShareUTInfo setImgColor(int imgColor) {
        mImgColor = imgColor;
        return this;
    }

    /**
     * Returns an empty string for null or for any platform without a case here. For example,
     * WEIXIN_CIRCLE maps to circle and SINA to wb.
     */
    public static String convertUTPlartform(PlatformConfig.PLATFORM platform) {
        String utPlatform = "";
        if (platform != null) {
            switch (platform) {
                case CREATE_IMAGE:
                    utPlatform = PLATFORM_IMG;
                    break;
                case WEIXIN:
                    utPlatform = PLATFORM_WX;
                    break;
                case WEIXIN_CIRCLE:
                    utPlatform = PLATFORM_WX_CIRCLE;
                    break;
                case SINA:
                    utPlatform = PLATFORM_WB;
                    break;
                case DINGDING:
                    utPlatform = PLATFORM_DD;
                    break;
                case COPYURL:
                    utPlatform = PLATFORM_COPY;
                    break;
                case SAVE_IMAGE:
                    utPlatform = PLATFORM_SAVE;
                    break;
                case MORE:
                    utPlatform = PLATFORM_MORE;
                    break;
            }
        }
        return utPlatform;
    }
}
