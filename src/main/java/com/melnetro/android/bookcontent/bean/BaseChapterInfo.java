/*
 * Describes a reading position as a window of three chapters: previous, current and next. Their
 * order numbers, ids and names live in three-element arrays indexed by PRE_CHAPTER, CUR_CHAPTER
 * and NEXT_CHAPTER. The remaining fields (paths, content url, type, download value) describe only
 * the current chapter. Each accessor reads or writes a single slot, so the arrays keep length 3,
 * and unset slots stay 0 or null. PayChapterInfo reuses the same protected indices for its own
 * per-chapter arrays.
 */
package com.melnetro.android.bookcontent.bean;

/**
 * 章节实体类基类
 */
public class BaseChapterInfo {
    /**
     * Indices 0, 1 and 2 into every three-slot array. They are instance constants visible to
     * subclasses, and they must stay within 0..2 to match the array length.
     */
    protected final int PRE_CHAPTER       = 0;
    protected final int CUR_CHAPTER       = 1;
    protected final int NEXT_CHAPTER      = 2;
    private   int     curChapterType;
    private   int     curDownload;
    private   String  bookId;
    /**
     * Exposed through getUserId and setUserId rather than under its own name.
     */
    private   String  uId;
    private   String  vid;
    private   String  chapterInnerPath;
    private   String  chapterPath;
    private   String  chapterContentUrl;
    /**
     * Slot order follows the index constants. For example, setPreChapterOid(4),
     * setCurChapterOid(5) and setNextChapterOid(6) leave this array as {4, 5, 6}. Entries default
     * to 0.
     */
    private   int[]   chapterOrders = new int[3];
    /**
     * Ids and names stay null until their setters run.
     */
    private   String[] cIds         = new String[3];
    private   String[] name         = new String[3];
    private String curChapterInfo;
    /**
     * Kept as a String here, while BaseBookInfo keeps its catalog-update value as an int.
     */
    private String isUpdateCatalog;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return uId;
    }

    public void setUserId(String uId) {
        this.uId = uId;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCurChapterName() {
        return name[CUR_CHAPTER];
    }

    public void setCurChapterName(String name) {
        this.name[CUR_CHAPTER] = name;
    }

    public String getPreChapterName() {
        return name[PRE_CHAPTER];
    }

    public void setPreChapterName(String name) {
        this.name[PRE_CHAPTER] = name;
    }

    public String getNextChapterName() {
        return name[NEXT_CHAPTER];
    }

    public void setNextChapterName(String name) {
        this.name[NEXT_CHAPTER] = name;
    }

    public String getCurChapterContentUrl() {
        return chapterContentUrl;
    }

    public void setCurChapterContentUrl(String chapterContentUrl) {
        this.chapterContentUrl = chapterContentUrl;
    }

    public String getCurChapterInnerPath() {
        return chapterInnerPath;
    }

    public void setCurChapterInnerPath(String cPath) {
        this.chapterInnerPath = cPath;
    }

    public String getCurChapterPath() {
        return chapterPath;
    }

    public void setCurChapterPath(String cPath) {
        this.chapterPath = cPath;
    }

    /**
     * 获取当前章节类型
     */
    public int getCurChapterType() {
        return curChapterType;
    }

    /**
     * 保存当前章节类型
     */
    public void setCurChapterType(int curChapterType) {
        this.curChapterType = curChapterType;
    }

    /**
     * Each Oid setter writes one slot and leaves the other two untouched.
     */
    public void setCurChapterOid(int cOid) {
        chapterOrders[CUR_CHAPTER] = cOid;
    }

    public void setPreChapterOid(int cOid) {
        chapterOrders[PRE_CHAPTER] = cOid;
    }

    public void setNextChapterOid(int cOid) {
        chapterOrders[NEXT_CHAPTER] = cOid;
    }

    public int getCurChapterOid() {
        return chapterOrders[CUR_CHAPTER];
    }

    public int getPreChapterOid() {
        return chapterOrders[PRE_CHAPTER];
    }

    public int getNextChapterOid() {
        return chapterOrders[NEXT_CHAPTER];
    }

    public void setCurChapterCid(String cId) {
        cIds[CUR_CHAPTER] = cId;
    }

    public void setPreChapterCid(String cId) {
        cIds[PRE_CHAPTER] = cId;
    }

    public void setNextChapterCid(String cId) {
        cIds[NEXT_CHAPTER] = cId;
    }

    public String getCurChapterCid() {
        return cIds[CUR_CHAPTER];
    }

    public String getPreChapterCid() {
        return cIds[PRE_CHAPTER];
    }

    public String getNextChapterCid() {
        return cIds[NEXT_CHAPTER];
    }

    public String getCurChapterInfo() {
        return curChapterInfo;
    }

    public void setCurChapterInfo(String curChapterInfo) {
        this.curChapterInfo = curChapterInfo;
    }

    public String getIsUpdateCatalog() {
        return isUpdateCatalog;
    }

    public void setIsUpdateCatalog(String isUpdateCatalog) {
        this.isUpdateCatalog = isUpdateCatalog;
    }

    public int getCurDownload() {
        return curDownload;
    }

    public void setCurDownload(int curDownload) {
        this.curDownload = curDownload;
    }
}
