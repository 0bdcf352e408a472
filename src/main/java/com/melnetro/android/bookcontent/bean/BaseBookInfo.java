/*
 * Holds one book's metadata as mutable fields with plain getters and setters: identity, display
 * text, classification, catalog state and shelf state. Several int fields start at -1 instead of
 * Java's default 0. canReaderBook reads two of those fields to decide whether the book is
 * readable, so a freshly built object counts as readable until they are set. toString prints a
 * fixed subset of the fields, and PayBookInfo puts its own fields in front of this output.
 */
package com.melnetro.android.bookcontent.bean;

/**
 * 图书实体类基类
 */
public class BaseBookInfo {

    private String bookId;
    private String externalId; //外部ID
    private String coverUrl; //封面url
    private String bookName; //书名
    private String authorName; //作者名
    /**
     * bookSource and bookTopClass default to 0, unlike the -1 fields below, so a value of 0 reads
     * the same as never set.
     */
    private int bookSource;
    private int bookTopClass; //一级分类
    /**
     * Starts at -1, so a count that was never filled in reads back as -1, not 0.
     */
    private int bookDownCount = -1; //下载次数
    private long bookUpdateTime; //上新时间
    /**
     * Kept as a String and stored as given; nothing here parses it as a number.
     */
    private String bookWordCount; //字数
    private String state; //书籍状态
    private String desc; //书籍简介
    private int maxChapterNum; //最大章节数
    private String userId;
    /**
     * Starts at -1; its setter takes a parameter named isUpdateCatalog but writes this field.
     */
    private int needUpdateCatalog = -1; //是否需要更新目录
    private long catalogUpdateTime; //目录更新时间
    /**
     * Starts at -1; canReaderBook compares it only with 20301, so an unset value never blocks
     * reading.
     */
    private int bookHideState = -1; //图书隐藏状态
    /**
     * Starts at -1; canReaderBook compares it only with 20302.
     */
    private int readHideState = -1; //阅读隐藏状态
    /**
     * Starts at -1 like the hide states, but no method here reads it besides its getter and
     * toString.
     */
    private int shelfStatus = -1; //书架图书状态
    private String intro;
    /**
     * Defaults to 0, not -1, unlike the other state fields.
     */
    private int deleteFlag;
    private String pubFormats;
    private String firstChapterId; //首章id
    private String firstChapterName;
    private long addTime;
    /**
     * localMaxChapterNum and localUpdateCatalogTime sit beside maxChapterNum and
     * catalogUpdateTime; no method here compares the two pairs or copies one into the other.
     */
    private int localMaxChapterNum;
    private long localUpdateCatalogTime;

    /**
     * Builds the text through the getters, so a subclass that overrides a getter changes this
     * output. Only some fields are printed: externalId, coverUrl, authorName, bookDownCount,
     * bookWordCount, desc, intro, addTime, localMaxChapterNum and localUpdateCatalogTime do not
     * appear.
     */
    @Override
    public String toString() {
        return "BaseBookInfo{" +
                "bookId=" + getBookId() +
                ", bookName=" + getBookName() +
                ", bookSource=" + getBookSource() +
                ", bookTopClass=" + getBookTopClass() +
                ", bookUpdateTime=" + getBookUpdateTime() +
                ", state=" + getState() +
                ", maxChapterNum=" + getMaxChapterNum() +
                ", userId=" + getUserId() +
                ", needUpdateCatalog=" + getNeedUpdateCatalog() +
                ", catalogUpdateTime=" + getCatalogUpdateTime() +
                ", bookHideState=" + getBookHideState() +
                ", readHideState=" + getReadHideState() +
                ", shelfStatus=" + getShelfStatus() +
                ", deleteFlag=" + getDeleteFlag() +
                ", pubFormats=" + getPubFormats() +
                ", firstChapterId=" + getFirstChapterId() +
                ", firstChapterName=" + getFirstChapterName() +
                '}';
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getBookSource() {
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public int getBookTopClass() {
        return bookTopClass;
    }

    public void setBookTopClass(int bookTopClass) {
        this.bookTopClass = bookTopClass;
    }

    public int getBookDownCount() {
        return bookDownCount;
    }

    public void setBookDownCount(int bookDownCount) {
        this.bookDownCount = bookDownCount;
    }

    public long getBookUpdateTime() {
        return bookUpdateTime;
    }

    public void setBookUpdateTime(long bookUpdateTime) {
        this.bookUpdateTime = bookUpdateTime;
    }

    public String getBookWordCount() {
        return bookWordCount;
    }

    public void setBookWordCount(String bookWordCount) {
        this.bookWordCount = bookWordCount;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getMaxChapterNum() {
        return maxChapterNum;
    }

    public void setMaxChapterNum(int maxChapterNum) {
        this.maxChapterNum = maxChapterNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getNeedUpdateCatalog() {
        return needUpdateCatalog;
    }

    /**
     * The parameter name differs from the field, but the value is stored unchanged in
     * needUpdateCatalog.
     */
    public void setNeedUpdateCatalog(int isUpdateCatalog) {
        this.needUpdateCatalog = isUpdateCatalog;
    }

    public long getCatalogUpdateTime() {
        return catalogUpdateTime;
    }

    public void setCatalogUpdateTime(long catalogUpdateTime) {
        this.catalogUpdateTime = catalogUpdateTime;
    }

    public int getBookHideState() {
        return bookHideState;
    }

    public void setBookHideState(int bookHideState) {
        this.bookHideState = bookHideState;
    }

    public int getReadHideState() {
        return readHideState;
    }

    public void setReadHideState(int readHideState) {
        this.readHideState = readHideState;
    }

    public int getShelfStatus() {
        return shelfStatus;
    }

    public void setShelfStatus(int shelfStatus) {
        this.shelfStatus = shelfStatus;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getPubFormats() {
        return pubFormats;
    }

    public void setPubFormats(String pubFormats) {
        this.pubFormats = pubFormats;
    }

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public void setFirstChapterId(String firstChapterId) {
        this.firstChapterId = firstChapterId;
    }

    public String getFirstChapterName() {
        return firstChapterName;
    }

    public void setFirstChapterName(String firstChapterName) {
        this.firstChapterName = firstChapterName;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getLocalMaxChapterNum() {
        return localMaxChapterNum;
    }

    public void setLocalMaxChapterNum(int localMaxChapterNum) {
        this.localMaxChapterNum = localMaxChapterNum;
    }

    public long getLocalUpdateCatalogTime() {
        return localUpdateCatalogTime;
    }

    public void setLocalUpdateCatalogTime(long localUpdateCatalogTime) {
        this.localUpdateCatalogTime = localUpdateCatalogTime;
    }

    /**
     * 书能否被阅读
     */
    public boolean canReaderBook() {
        return bookHideState != 20301
                && readHideState != 20302;
    }
}
