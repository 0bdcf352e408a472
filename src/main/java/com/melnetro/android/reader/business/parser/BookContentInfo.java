/*
 * Holds one open book's state for a user: book-level metadata plus three chapter slots for the
 * previous, current and next chapter. Parsers overwrite this object after each server reply, and
 * the reader asks it for chapter ids to decide whether neighbours exist. Most chapter accessors
 * here delegate to one slot, so percent, bookmark offset and bookmark type belong to the current
 * chapter and are lost when that slot is replaced. isSameBook compares user and book ids to tell
 * whether two instances describe the same book.
 */
package com.melnetro.android.reader.business.parser;

import android.text.TextUtils;

public class BookContentInfo {

    private String userId;

    private String bookId;
    private int bookSource;
    private int bookTopClass;
    private String bookName;
    /**
     * Parsers set this to the UTF-8 byte length of the current chapter text, not a character
     * count; for "a你" that is 1 + 3 = 4.
     */
    private int totalLength; // 当前章节UTF-8字数
    /**
     * Both parsers set this to UTF-8 on every reply they copy in.
     */
    private String encoding;
    /**
     * -1 means no catalog position yet; setCatalogIndex never puts it back to -1.
     */
    private int mCatalogIndex = -1;

    private String errorMessage;
    private String imageUrl;// 封面
    private String author;
    private long bookDownSize;
    /**
     * Sent with each pay-core chapter request in BookContentPayParser.
     */
    private boolean isAutoBuy; //是否自动购买

    private String discount; // 打折信息
    private String formats; // 支持的格式
    private String format; // 当前打开的是上面支持格式中的某一个

    /**
     * The three slots start as empty objects so the delegating getters and setters below can
     * dereference them without null checks; passing null to a slot setter makes those delegates
     * throw NullPointerException.
     */
    private BookChapterInfo mPrevChapter = new BookChapterInfo();
    private BookChapterInfo mCurChapter = new BookChapterInfo();
    private BookChapterInfo mNextChapter = new BookChapterInfo();

    public int getCatalogIndex() {
        return mCatalogIndex;
    }

    /**
     * Negative values are ignored, so -1 or -5 leaves the previous index in place; 0 and above
     * replace it.
     */
    public void setCatalogIndex(int catalogIndex) {
        if (catalogIndex > -1) {
            mCatalogIndex = catalogIndex;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String id) {
        bookId = id;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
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

    public void setBookTopClass(int cls) {
        bookTopClass = cls;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isAutoBuy() {
        return isAutoBuy;
    }

    public void setIsAutoBuy(boolean isAutoBuy) {
        this.isAutoBuy = isAutoBuy;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String error) {
        errorMessage = error;
    }

    public long getBookDownSize() {
        return bookDownSize;
    }

    public void setBookDownSize(long size) {
        bookDownSize = size;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getFormats() {
        return formats;
    }

    public void setFormats(String formats) {
        this.formats = formats;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Returns the live slot, so setters called on the result change this object.
     */
    public BookChapterInfo getPrevChapter() {
        return mPrevChapter;
    }

    public void setPrevChapter(BookChapterInfo prevChapter) {
        mPrevChapter = prevChapter;
    }

    public BookChapterInfo getCurChapter() {
        return mCurChapter;
    }

    /**
     * Replaces the slot object; per-chapter fields such as percent and bookmark offset then come
     * from the new one.
     */
    public void setCurChapter(BookChapterInfo curChapter) {
        mCurChapter = curChapter;
    }

    public BookChapterInfo getNextChapter() {
        return mNextChapter;
    }

    public void setNextChapter(BookChapterInfo nextChapter) {
        mNextChapter = nextChapter;
    }

    public String getCurChapterName() {
        return mCurChapter.getChapterName();
    }

    public String getCurChapterCid() {
        return mCurChapter.getChapterCid();
    }

    public String getPreChapterCid() {
        return mPrevChapter.getChapterCid();
    }

    public String getNextChapterCid() {
        return mNextChapter.getChapterCid();
    }

    public int getCurChapterOid() {
        return mCurChapter.getOid();
    }

    public void setCurChapterName(String name) {
        this.mCurChapter.setChapterName(name);
    }

    public void setCurChapterType(int chaptertype) {
        this.mCurChapter.setChapterType(chaptertype);
    }

    public void setCurChapterBytes(byte[] bytes) {
        this.mCurChapter.setChapterBytes(bytes);
    }

    /**
     * Writes the same paid field that setNextChapterPaid and setPreChapterPaid reach through
     * setPaid.
     */
    public void setCurChapterPaid(int chapterPaid) {
        this.mCurChapter.setChapterPaid(chapterPaid);
    }
    public void setNextChapterPaid(int chapterPaid) {
        this.mNextChapter.setPaid(chapterPaid);
    }

    public void setPreChapterPaid(int chapterPaid) {
        this.mPrevChapter.setPaid(chapterPaid);
    }
    public void setCurChapterCid(String curChapterCid) {
        mCurChapter.setChapterCid(curChapterCid);
    }

    /**
     * Neighbour ids are what hasPreChapter and hasNextChapter test; an empty value here means no
     * such chapter.
     */
    public void setNextChapterCid(String nextChapterCid) {
        mNextChapter.setChapterCid(nextChapterCid);
    }

    public void setPreChapterCid(String preChapterCid) {
        mPrevChapter.setChapterCid(preChapterCid);
    }

    public void setCurChapterFreeRead(int freeRead) {
        mCurChapter.setChapterFreeRead(freeRead);
    }

    public void setPreChapterFreeRead(int freeRead) {
        mPrevChapter.setChapterFreeRead(freeRead);
    }

    public void setNextChapterFreeRead(int freeRead) {
        mNextChapter.setChapterFreeRead(freeRead);
    }

    public void setCurChapterPrice(float price) {
        mCurChapter.setChapterPrice(price);
    }

    public void setPreChapterPrice(float price) {
        mPrevChapter.setChapterPrice(price);
    }

    public void setNextChapterPrice(float price) {
        mNextChapter.setChapterPrice(price);
    }

    public void setNextChapterName(String name) {
        mNextChapter.setChapterName(name);
    }

    public void setCurChapterOid(int curChapterOid) {
        mCurChapter.setOid(curChapterOid);
    }

    public void setPreChapterOid(int preChapterOid) {
        mPrevChapter.setOid(preChapterOid);
    }

    public void setNextChapterOid(int nextChapterOid) {
        mNextChapter.setOid(nextChapterOid);
    }

    public void setPreChapterName(String name) {
        mPrevChapter.setChapterName(name);
    }

    public int getCurChapterType() {
        return mCurChapter.getChapterType();
    }

    /**
     * Reading progress is stored per chapter slot, here the current one.
     */
    public int getPercent() {
        return mCurChapter.getPercent();
    }

    public void setPercent(int percent) {
        this.mCurChapter.setPercent(percent);
    }

    /**
     * Offset of the bookmark inside the current chapter, read together with getBookmarkOffsetType.
     */
    public int getBookmarkByteOffset() {
        return mCurChapter.getBookmarkByteOffset();
    }

    public void setBookmarkOffsetType(int offsetType) {
        this.mCurChapter.setBookmarkOffsetType(offsetType);
    }

    public int getBookmarkOffsetType() {
        return this.mCurChapter.getBookmarkOffsetType();
    }

    public void setBookmarkByteOffset(int offset) {
        this.mCurChapter.setBookmarkByteOffset(offset);
    }

    /**
     * 判断两个BookInfo是否同一本书
     *
     * @param bookInfo BookInfo
     * @return boolean
     */
    public boolean isSameBook(BookContentInfo bookInfo) {
        if (bookInfo != null) {
            String oldUserId = bookInfo.getUserId();
            String oldBookId = bookInfo.getBookId();
            String newUserId = getUserId();
            String newBookId = getBookId();

            // Emptiness is checked only on the argument's side; equals then rejects a null on this
            // side.
            if (!TextUtils.isEmpty(oldBookId) && oldBookId.equals(newBookId)
                    && !TextUtils.isEmpty(oldUserId)
                    && oldUserId.equals(newUserId)) {
                return true;
            }
        }

        return false;
    }

}
