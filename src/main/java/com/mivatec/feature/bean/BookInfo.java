/*
 * Describes one book as the store and reader pass it around: ids, names, texts, cover, share and
 * download addresses, collection state, read time, film type, labels and pushed extension data. It
 * extends StoreBaseBean and is Serializable, so a whole BookInfo, along with its label list and
 * BookExtInfo, can be written out as one object. Every accessor reads or writes a single field
 * with no checks, so strings and lists may be null and ints default to 0.
 */
package com.mivatec.feature.bean;

import com.mivatec.feature.home.store.bean.StoreBaseBean;
import com.mivatec.feature.home.store.bean.StrongText;

import java.io.Serializable;
import java.util.List;

public class BookInfo extends StoreBaseBean implements Serializable {
    /**
     * These are the values getFilmizeType can return besides 0; compare against these constants
     * rather than bare numbers.
     */
    public static final int FILMIZE_TYPE_TV = 1;
    public static final int FILMIZE_TYPE_FILM = 2;

    /**
     * BookCacheManager names a book's cache file after this id, so two books with the same id
     * share one cache file.
     */
    private int mBookID;
    /**
     * BookResult.isEmpty treats a null or empty name as no data, which makes BookCacheManager
     * fetch the book again instead of using its cache.
     */
    private String mBookName;
    private String mAuthorName;
    private String mDescription;
    private String mIntroduction;
    private String mCoverUrl;

    private String mDeclaration;
    private String mCopywriter;
    private String mAdvantage;

    private String mDownloadUrl;
    private String mShareUrl;

    private int mDownloadBagSize;
    /**
     * This flag means the same as BookStatusInfo's collected flag but is a separate copy; setting
     * one does not change the other.
     */
    private boolean mIsCollected;
    private int mReadTime;
    private int mFilmizeType;
    private List<StrongText> mLabelList;
    /**
     * Stays null until setExtInfo is called, so callers must check it before reading its key or
     * params.
     */
    private BookExtInfo mExtInfo;

    public int getBookID() {
        return mBookID;
    }

    public void setBookID(int mBookID) {
        this.mBookID = mBookID;
    }

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String mBookName) {
        this.mBookName = mBookName;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public void setAuthorName(String mAuthorName) {
        this.mAuthorName = mAuthorName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String mCoverUrl) {
        this.mCoverUrl = mCoverUrl;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareUrl(String mShareUrl) {
        this.mShareUrl = mShareUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
    }

    public int getDownloadBagSize() {
        return mDownloadBagSize;
    }

    public void setDownloadBagSize(int mDownloadBagSize) {
        this.mDownloadBagSize = mDownloadBagSize;
    }

    public boolean isCollected() {
        return mIsCollected;
    }

    public void setCollected(boolean isCollected) {
        this.mIsCollected = isCollected;
    }

    public String getIntroduction() {
        return mIntroduction;
    }

    public void setIntroduction(String mIntroduction) {
        this.mIntroduction = mIntroduction;
    }

    public int getReadTime() {
        return mReadTime;
    }

    public void setReadTime(int mReadTime) {
        this.mReadTime = mReadTime;
    }

    //0表示不是影视书或者异常 1表示电视剧 2表示电影
    public int getFilmizeType() {
        return mFilmizeType;
    }

    public void setFilmizeType(int mFilmizeType) {
        this.mFilmizeType = mFilmizeType;
    }

    public List<StrongText> getLabelList() {
        return mLabelList;
    }

    public void setLabelList(List<StrongText> mLabelList) {
        this.mLabelList = mLabelList;
    }

    public String getCopywriter() {
        return mCopywriter;
    }

    public void setCopywriter(String mCopywriter) {
        this.mCopywriter = mCopywriter;
    }

    public String getDeclaration() {
        return mDeclaration;
    }

    public void setDeclaration(String mDeclaration) {
        this.mDeclaration = mDeclaration;
    }

    public String getAdvantage() {
        return mAdvantage;
    }

    public void setAdvantage(String mAdvantage) {
        this.mAdvantage = mAdvantage;
    }

    public BookExtInfo getExtInfo() {
        return mExtInfo;
    }

    public void setExtInfo(BookExtInfo extInfo) {
        this.mExtInfo = extInfo;
    }
}
