/*
 * Carries the result of fetching one publication book: identifiers, a chapter type, a message, a
 * local file path, a key and a paid value. It has no logic; each field is stored and returned as
 * given, with ints defaulting to 0 and strings to null until set.
 */
package com.melnetro.android.bookcontent.bean;

/**
 * 出版书获取结果数据结构
 */
public class PublicationBookFetch {
    private String bookId;
    private String userId;
    private int chapterType;
    private String message;
    private String localFilePath;
    private String bookKey;
    /**
     * Unlike PayBookInfo's paid field, which starts at -1, this one defaults to 0, so an unset
     * result reads as 0.
     */
    private int paid;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getChapterType() {
        return chapterType;
    }

    public void setChapterType(int chapterType) {
        this.chapterType = chapterType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getBookKey() {
        return bookKey;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }
}
