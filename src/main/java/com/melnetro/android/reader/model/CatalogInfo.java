/*
 * One entry of the reader's table of contents, carrying the chapter's identity, price, purchase
 * flag, download flag and validity flag. Entries nest through subCatalogInfoList, whose children
 * are of the same type, so a whole catalog forms a tree of these. The accessors store and return
 * values as given, with no range or null checks.
 */
package com.melnetro.android.reader.model;

import java.util.List;

/**
 * 阅读器目录项（目录树的一个节点）
 */
public class CatalogInfo {

    private String bookId;
    private String chapterId;
    /**
     * chapterIndex and pageIndex are separate ints; nothing here ties either one to the other or
     * to a position in a list.
     */
    private int chapterIndex;
    private String chapterName;
    /** 章节内容地址 */
    private String chapterUrl;
    /**
     * Kept as a float, so a decimal price such as 0.1 is stored as the nearest float value, not
     * exactly.
     */
    private float chapterPrice;
    /** 1 已购买 */
    private int paid;
    /** 1 免费，2 付费 */
    private int freeRead;
    /** 1 已下载到本地 */
    private int downloadState;
    /** 1 有效 */
    private int chapterState;
    private int pageIndex;
    /** 目录层级 */
    private int level;
    /** 下级目录 */
    private List<CatalogInfo> subCatalogInfoList;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public float getChapterPrice() {
        return chapterPrice;
    }

    public void setChapterPrice(float chapterPrice) {
        this.chapterPrice = chapterPrice;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public int getFreeRead() {
        return freeRead;
    }

    public void setFreeRead(int freeRead) {
        this.freeRead = freeRead;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getChapterState() {
        return chapterState;
    }

    public void setChapterState(int chapterState) {
        this.chapterState = chapterState;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<CatalogInfo> getSubCatalogInfoList() {
        // Returns the stored list itself, not a copy, so edits through it change this node's
        // children. The list is null until set, so a leaf may hold null rather than an empty list.
        return subCatalogInfoList;
    }

    public void setSubCatalogInfoList(List<CatalogInfo> subCatalogInfoList) {
        this.subCatalogInfoList = subCatalogInfoList;
    }
}
