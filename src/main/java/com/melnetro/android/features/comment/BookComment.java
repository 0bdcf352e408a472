/*
 * Holds one local comment draft: the book it belongs to, its text, and a status that
 * CommentStorage sets to 0 each time it reads a draft back.
 */
package com.melnetro.android.features.comment;

/**
 * 本地保存的评论草稿
 */
public class BookComment {
    private String bookId;
    private String comment;
    /** 0 = 未发送 */
    private int status;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
