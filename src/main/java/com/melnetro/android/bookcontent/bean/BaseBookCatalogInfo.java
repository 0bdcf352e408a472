/*
 * A plain data holder for one chapter row of a book's catalog, with getters and setters for each
 * field.
 */
package com.melnetro.android.bookcontent.bean;

/**
 * 书籍目录项实体类基类（服务端目录的一行）
 */
public class BaseBookCatalogInfo {

    /**
     * The book this row belongs to.
     */
    private String bookId;
    /**
     * Identifies the chapter within the book.
     */
    private String chapterId;
    private String chapterName;
    /**
     * Where the chapter's content is fetched from.
     */
    private String chapterContentUrl;
    /** 1 有效 */
    private int chapterState;
    /** 1 已下载 */
    private int downloadState;
    /** 章节序号 */
    private int oId;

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

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterContentUrl() {
        return chapterContentUrl;
    }

    public void setChapterContentUrl(String chapterContentUrl) {
        this.chapterContentUrl = chapterContentUrl;
    }

    public int getChapterState() {
        return chapterState;
    }

    public void setChapterState(int chapterState) {
        this.chapterState = chapterState;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * The accessor names keep the field's lower-case o, as getoId and setoId.
     */
    public int getoId() {
        return oId;
    }

    public void setoId(int oId) {
        this.oId = oId;
    }
}
