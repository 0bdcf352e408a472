/*
 * Stores comment drafts, one per book, as strings in a named preferences file keyed by the book
 * id. Saving again replaces the earlier draft.
 */
package com.melnetro.android.features.comment;

import android.text.TextUtils;

import com.melnetro.android.app.BaseSettings;

/**
 * 未发送的评论草稿，每本书一条，按书籍id保存在本地
 */
public class CommentStorage {

    private final BaseSettings settings = new BaseSettings("prefs_comment_drafts");

    /**
     * 没有草稿时返回null
     */
    public BookComment getComment(String bookId) {
        // A blank id or a book without a stored key gives null, so callers can tell "no draft"
        // apart from an empty draft text.
        if (TextUtils.isEmpty(bookId) || !settings.containsKey(bookId)) {
            return null;
        }
        BookComment comment = new BookComment();
        comment.setBookId(bookId);
        comment.setComment(settings.getString(bookId, ""));
        comment.setStatus(0);
        return comment;
    }

    public void saveComment(BookComment comment) {
        if (comment != null && !TextUtils.isEmpty(comment.getBookId())) {
            // A null or blank-id draft is ignored; otherwise any earlier draft for that book is
            // replaced.
            settings.setString(comment.getBookId(), comment.getComment());
        }
    }

    public void deleteComment(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            settings.removeKey(bookId);
        }
    }
}
