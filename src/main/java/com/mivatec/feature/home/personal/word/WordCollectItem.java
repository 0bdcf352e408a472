/*
 * Holds one collected phrase: book id, chapter id (cid), phrase text, book name, author, creation
 * time and share URL. WordCollectApi.parsePhrase fills it from JSON, the sort controller orders by
 * book name or createTime, and WordCollectedActivity reads it for sharing and removal. It does not
 * override equals, so list lookups such as indexOf match by object identity.
 */
package com.mivatec.feature.home.personal.word;

public class WordCollectItem {

    private int mBookId;
    private int mCid;
    private String mContent;
    private String mBookName;
    private String mAuthor;
    /**
     * Stored as an int read with optInt. The sort controller orders items by this value, and it is
     * 0 when the JSON lacks it.
     */
    private int createTime;
    private String mShareUrl;


    public int getBookId() {
        return mBookId;
    }

    public void setBookId(int bookId) {
        mBookId = bookId;
    }


    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String bookName) {
        mBookName = bookName;
    }

    public int getCid() {
        return mCid;
    }

    public void setCid(int cid) {
        mCid = cid;
    }


    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }


    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        mShareUrl = shareUrl;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }
}
