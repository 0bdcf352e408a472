/*
 * Carries a book comment or a reply through its whole trip. It is built from an Intent when a
 * comment page opens, or from server JSON after CommentApi posts it. notifyChanged broadcasts it
 * over the event bus. buildReplyScript turns a reply into a JavaScript call so a web page can show
 * it. The comment fields serve new comments, and the reply and root fields serve replies.
 */
package com.melnetro.android.features.comment;

import android.content.Intent;
import android.text.TextUtils;

import com.melnetro.android.core.browser.js.JsResultBuilder;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import org.json.JSONObject;

/**
 * 一条书籍评论或回复：评论对象（书）、评论内容，回复时还有被回复的人和根评论
 */
public class BookCommentData {

    /**
     * Sent with both comments and replies; hasCommentList depends on it being non-empty.
     */
    private String bookId;
    private String bookName;
    private String authorName;
    private String source;
    private String comment;
    /**
     * Comes from the Intent when replying to an existing comment, or from the server's answer
     * after posting.
     */
    private String commentId;
    private String commentTime;
    /** 1 = 发表成功 */
    private int status;
    /** 回复的结果类型，1 = 已发布，可直接插入页面 */
    private int type;
    /** 回复的内容 */
    private String content;

    /** 1 = 回复根评论，其他 = 回复某条回复 */
    private int replyType;
    /**
     * The reply* fields describe the comment being answered. CommentApi.sendReply sends replyMid,
     * replyUid and replyUname but not replyComment, and sends rootMid and rootUid but not
     * rootUname. The fields it leaves out are only filled from the server answer.
     */
    private String replyUid;
    private String replyUname;
    private String replyMid;
    private String replyComment;
    private String rootUid;
    private String rootUname;
    private String rootMid;

    /**
     * 从Intent的参数（bookId、bookName、authorName、source、commentId）读取，没有Intent时返回null
     */
    public static BookCommentData fromIntent(Intent intent) {
        // Five values are read from the Intent. Everything else stays null or 0 until set, and a
        // key missing from the Intent also gives null.
        if (intent == null) {
            return null;
        }
        BookCommentData data = new BookCommentData();
        data.setBookId(intent.getStringExtra("bookId"));
        data.setBookName(intent.getStringExtra("bookName"));
        data.setAuthorName(intent.getStringExtra("authorName"));
        data.setSource(intent.getStringExtra("source"));
        data.setCommentId(intent.getStringExtra("commentId"));
        return data;
    }

    /**
     * 服务端返回的评论或回复（data对象）
     */
    static BookCommentData fromJson(JSONObject json) {
        // org.json's optString gives "" for a missing key and optInt gives 0. So absent fields
        // come out as "" here, where fromIntent leaves them null. For example, a reply answer
        // without "replyType" yields replyType 0, which counts as a reply to a reply rather than
        // to the root.
        BookCommentData data = new BookCommentData();
        data.setBookId(json.optString("bookId"));
        data.setBookName(json.optString("bookName"));
        data.setAuthorName(json.optString("authorName"));
        data.setSource(json.optString("source"));
        data.setComment(json.optString("comment"));
        data.setCommentId(json.optString("commentId"));
        data.setCommentTime(json.optString("commentTime"));
        data.setStatus(json.optInt("status"));
        data.setType(json.optInt("type"));
        data.setContent(json.optString("content"));
        data.setReplyType(json.optInt("replyType"));
        data.setReplyUid(json.optString("replyUid"));
        data.setReplyUname(json.optString("replyUname"));
        data.setReplyMid(json.optString("replyMid"));
        data.setReplyComment(json.optString("replyComment"));
        data.setRootUid(json.optString("rootUid"));
        data.setRootUname(json.optString("rootUname"));
        data.setRootMid(json.optString("rootMid"));
        return data;
    }

    /**
     * 有书籍id时可以打开这本书的评论列表
     */
    public boolean hasCommentList() {
        // TextUtils.isEmpty treats both null and "" as empty, so a value built by fromJson without
        // a bookId also returns false.
        return !TextUtils.isEmpty(bookId);
    }

    /**
     * 通知订阅者（EventBus）这条评论有了变化，如新增了回复
     */
    public void notifyChanged() {
        // The object itself is the event, so every subscriber receives this same instance and sees
        // any later changes made to it.
        EventBusWrapper.post(this);
    }

    /**
     * 以这条回复调用页面给出的js方法，把回复插入页面
     */
    public String buildReplyScript(String function) {
        // The keys match the names fromJson reads, so a reply parsed from the server answer can be
        // handed to the page as is. bookName, authorName, source, comment, status and type are not
        // passed to the page.
        return new JsResultBuilder()
                .put("bookId", bookId)
                .put("rootMid", rootMid)
                .put("rootUid", rootUid)
                .put("rootUname", rootUname)
                .put("replyType", replyType)
                .put("replyMid", replyMid)
                .put("replyUid", replyUid)
                .put("replyUname", replyUname)
                .put("replyComment", replyComment)
                .put("commentId", commentId)
                .put("commentTime", commentTime)
                .put("content", content)
                .toJsCall(function);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getReplyType() {
        return replyType;
    }

    public void setReplyType(int replyType) {
        this.replyType = replyType;
    }

    public String getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(String replyUid) {
        this.replyUid = replyUid;
    }

    public String getReplyUname() {
        return replyUname;
    }

    public void setReplyUname(String replyUname) {
        this.replyUname = replyUname;
    }

    public String getReplyMid() {
        return replyMid;
    }

    public void setReplyMid(String replyMid) {
        this.replyMid = replyMid;
    }

    public String getReplyComment() {
        return replyComment;
    }

    public void setReplyComment(String replyComment) {
        this.replyComment = replyComment;
    }

    public String getRootUid() {
        return rootUid;
    }

    public void setRootUid(String rootUid) {
        this.rootUid = rootUid;
    }

    public String getRootUname() {
        return rootUname;
    }

    public void setRootUname(String rootUname) {
        this.rootUname = rootUname;
    }

    public String getRootMid() {
        return rootMid;
    }

    public void setRootMid(String rootMid) {
        this.rootMid = rootMid;
    }
}
