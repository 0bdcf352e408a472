/*
 * Posts new book comments and replies to the "book" server. Each public method flattens a
 * BookCommentData into form values and hands them to one shared send step. That step makes a
 * blocking request, copies the code and message, and parses the answer's data back into a
 * BookCommentData. Callers must run it off the UI thread and check both isFinished and the result.
 */
package com.melnetro.android.features.comment;

import android.text.TextUtils;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表书籍评论、回复评论；同步请求，须在工作线程调用
 */
public class CommentApi {

    /**
     * Joined to the "book" host by EnvManager.getUrl in send.
     */
    private static final String COMMENT_PATH = "/andapi/comment/add";
    private static final String REPLY_PATH = "/andapi/comment/reply";

    /**
     * 发表评论，成功时结果为服务端保存的评论（status 1）
     */
    public static ResultInfo<BookCommentData> sendComment(BookCommentData data) {
        // Each null field is sent as "", so the server always gets every key.
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", StringUtils.optVal(data.getBookId(), ""));
        params.put("bookName", StringUtils.optVal(data.getBookName(), ""));
        params.put("authorName", StringUtils.optVal(data.getAuthorName(), ""));
        params.put("source", StringUtils.optVal(data.getSource(), ""));
        params.put("comment", StringUtils.optVal(data.getComment(), ""));
        return send(COMMENT_PATH, params);
    }

    /**
     * 回复评论：回复根评论（replyType 1）或其中的某条回复
     */
    public static ResultInfo<BookCommentData> sendReply(BookCommentData data) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", StringUtils.optVal(data.getBookId(), ""));
        params.put("rootMid", StringUtils.optVal(data.getRootMid(), ""));
        params.put("rootUid", StringUtils.optVal(data.getRootUid(), ""));
        // Sent as a decimal string, for example "1" for a reply to the root comment; a reply type
        // never set goes out as "0".
        params.put("replyType", String.valueOf(data.getReplyType()));
        params.put("replyMid", StringUtils.optVal(data.getReplyMid(), ""));
        params.put("replyUid", StringUtils.optVal(data.getReplyUid(), ""));
        params.put("replyUname", StringUtils.optVal(data.getReplyUname(), ""));
        params.put("content", StringUtils.optVal(data.getContent(), ""));
        return send(REPLY_PATH, params);
    }

    private static ResultInfo<BookCommentData> send(String path, Map<String, String> params) {
        ResultInfo<BookCommentData> resultInfo = new ResultInfo<BookCommentData>();
        // A blocking call, which is why the public methods must not run on the UI thread.
        StringResponseInfo raw = NetworkRequest.fetchSyncWithParams(EnvManager.getInstance().getUrl("book", path), params);
        // With no response at all, the result keeps its defaults: no code, no message, not
        // finished, no result.
        if (raw != null) {
            resultInfo.setErrCode(raw.getCode());
            resultInfo.setErrMsg(raw.getMessage());
            if (raw.isSuccess()) {
                // Finished is set on any success, even when the data is empty or not valid JSON,
                // so callers must still null-check getResult().
                resultInfo.setFinished(true);
                String data = raw.getData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        resultInfo.setResult(BookCommentData.fromJson(new JSONObject(data)));
                    } catch (JSONException e) {
                        // A parse error is only printed; the caller sees success with a null
                        // result.
                        e.printStackTrace();
                    }
                }
            }
        }
        return resultInfo;
    }
}
