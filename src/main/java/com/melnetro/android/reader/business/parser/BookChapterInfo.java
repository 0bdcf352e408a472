/*
 * Mutable bean for one chapter slot (previous, current or next) holding its id, name, type, raw
 * bytes, price, free and paid flags, download location and bookmark position; parsers fill it from
 * server replies and build requests from it. Several setter pairs share one field: setFreeRead and
 * setChapterFreeRead both write freeRead, setPaid and setChapterPaid both write paid, and
 * setChapterPrice is the writer behind getDiscountPrice.
 */
package com.melnetro.android.reader.business.parser;

/**
 * 保存上一章，当前章，下一章所有信息 方便使用.
 */

public class BookChapterInfo {
    private String chapterPath;
    /**
     * Stays null until setChapterCid runs; the parsers test this id for emptiness to decide
     * whether a neighbouring slot holds a real chapter.
     */
    private String cids = null;
    private String name;
    private int chapterType;
    private byte[] chapterBytes;

    /**
     * Filled from the reply's chapter price through setChapterPrice in both parsers.
     */
    private float discountPrice;// 打折后的价格
    private int freeRead;// 是否是免费书籍（包括单篇免费和图文阅读）

    private String vid; // 缓存的vid
    // 章节序号，默认为-1
    private int oid = -1;
    // 在线下载章节的下载地址
    private String chapterContentUrl;
    // 在线下载章节的存放路径
    private String chapterInnerPath;
    //章节的购买标记.如果是1表示已经购买,否则是未购买
    private int paid;

    private String author;
    private String message;

    // 章节的UTF-8编码长度值
    private int chapterByteSize;

    /**
     * Text form of the chapter, kept apart from chapterBytes; nothing here keeps the two in step.
     */
    private String chapterContent;

    private int percent;
    /**
     * Bookmark position within the chapter; BookContentInfo reaches it only through its current
     * slot, and it is read together with bookmarkOffsetType.
     */
    private int bookmarkByteOffset;
    // 记录书籍偏移量的类型
    private int bookmarkOffsetType;

    public int getBookmarkOffsetType() {
        return bookmarkOffsetType;
    }

    public void setBookmarkOffsetType(int bookmarkOffsetType) {
        this.bookmarkOffsetType = bookmarkOffsetType;
    }

    public String getChapterContentUrl() {
        return chapterContentUrl;
    }

    public void setChapterContentUrl(String chapterContentUrl) {
        this.chapterContentUrl = chapterContentUrl;
    }

    public String getChapterInnerPath() {
        return chapterInnerPath;
    }

    public void setChapterInnerPath(String chapterInnerPath) {
        this.chapterInnerPath = chapterInnerPath;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getChapterType() {
        return chapterType;
    }

    public void setChapterType(int chaptertype) {
        chapterType = chaptertype;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public byte[] getChapterBytes() {
        return chapterBytes;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through
     * getChapterBytes; null marks a chapter without content.
     */
    public void setChapterBytes(byte[] bytes) {
        chapterBytes = bytes;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getBookmarkByteOffset() {
        return bookmarkByteOffset;
    }

    public void setBookmarkByteOffset(int offset) {
        this.bookmarkByteOffset = offset;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getChapterPath() {
        return chapterPath;
    }

    public void setChapterPath(String chapterPath) {
        this.chapterPath = chapterPath;
    }

    public void setChapterCid(String cid) {
        cids = cid;
    }

    public String getChapterCid() {
        return cids;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public int getFreeRead() {
        return freeRead;
    }

    public void setFreeRead(int freeRead) {
        this.freeRead = freeRead;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public String getChapterName() {
        return name;
    }

    /**
     * Same field as setFreeRead; whichever writer runs last wins.
     */
    public void setChapterFreeRead(int freeRead) {
        this.freeRead = freeRead;
    }

    /**
     * Writes discountPrice, which getDiscountPrice returns.
     */
    public void setChapterPrice(float price) {
        discountPrice = price;
    }

    public void setChapterName(String chapterName) {
        name = chapterName;
    }

    /**
     * Same field as setPaid.
     */
    public void setChapterPaid(int paid) {
        this.paid = paid;
    }
    public String getChapterContent() {
        return chapterContent;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }

    public int getChapterByteSize() {
        return chapterByteSize;
    }

    public void setChapterByteSize(int chapterByteSize) {
        this.chapterByteSize = chapterByteSize;
    }
}
