/*
 * Mutable description of one downloadable chapter of an online epub book. It holds the chapter's
 * cid, index and name, the owning book id, the download URL and state, the local path after
 * download, and the path inside the content archive. It also holds the byte size, a SHA-1 string,
 * the paid flag, the free-read byte count, related SDK pages and an image rectangle. It has no
 * logic; each field has a plain getter and setter.
 */
package com.melnetro.android.reader.model;

import android.graphics.Rect;

import com.selnovel.android.sdk.DataObject;

import java.util.ArrayList;

public class EpubOnlineInfo {

    /**
     * 章节cid
     */
    private String chapterId;
    /**
     * 下载后的相对路径
     */
    private String localPath;
    /**
     * 内容压缩包内的相对路径
     */
    private String innerPath;

    /**
     * Taken as given through its setter; nothing here checks it against the downloaded file.
     */
    private int byteSize;

    private int chapterIndex;

    /**
     * 章节名
     */
    private String chapterName;

    /**
     * 下载地址
     */
    private String downloadUrl;

    /**
     * 下载状态
     */
    private int downloadState;

    private String bookId;

    private int paid;
    /**
     * 试读字节数
     */
    private int freeRead;


    /**
     * Null until set; the getter returns the stored list itself, so a caller's later changes to
     * that list are visible here.
     */
    private ArrayList<DataObject.AthOnlineRelatedPage> relatedPages;
    /**
     * Kept as text only; this class neither computes nor verifies it.
     */
    private String fileSha1;
    /**
     * An android.graphics.Rect held by reference, so changes made to that Rect after setting it
     * show through the getter.
     */
    private Rect imageRect;

    public Rect getImageRect() {
        return imageRect;
    }

    public void setImageRect(Rect imageRect) {
        this.imageRect = imageRect;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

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

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }


    public ArrayList<DataObject.AthOnlineRelatedPage> getRelatedPages() {
        return relatedPages;
    }

    public void setRelatedPages(ArrayList<DataObject.AthOnlineRelatedPage> relatedPages) {
        this.relatedPages = relatedPages;
    }


    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getInnerPath() {
        return innerPath;
    }

    public void setInnerPath(String innerPath) {
        this.innerPath = innerPath;
    }

    public int getFreeRead() {
        return freeRead;
    }

    public void setFreeRead(int freeRead) {
        this.freeRead = freeRead;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }


    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getByteSize() {
        return byteSize;
    }

    public void setByteSize(int byteSize) {
        this.byteSize = byteSize;
    }


    public String getFileSha1() {
        return fileSha1;
    }

    public void setFileSha1(String fileSha1) {
        this.fileSha1 = fileSha1;
    }

}
