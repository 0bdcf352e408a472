/*
 * Callback that receives the BookCommentData produced by posting a comment.
 */
package com.melnetro.android.features.comment;

/**
 * 评论发表的结果回调
 */
public interface CommentListener {
    void onCommentResult(BookCommentData bookCommentData);
}
