/*
 * Part of the stand-in server (see StubServer): book comments. The API endpoints the comment
 * screens post to (com.melnetro.android.features.comment.CommentApi: a comment, a reply), and the
 * web pages they load (CommentPageUrls: a book's comment list, one comment with its replies, the
 * reader's end-of-book recommendations and the book it shares). Comments are kept per book in ServerState.
 * The pages call the JS bridge "app": onPageLoadSuccess with the page's settings, replyBookComment
 * when a comment is tapped; the app calls back the page's insertComment/insertReply with a JSON string.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import stubs.server.ServerState.User;
import stubs.server.StubServer.Call;
import stubs.server.StubServer.Reply;

/** Comment endpoints and pages; every answer runs under the state's lock. */
class Comments {
    private static final Set<String> PATHS = new HashSet<>(Arrays.asList("/andapi/comment/add",
            "/andapi/comment/reply", "/comment/list", "/comment/detail", "/reader/recommend", "/share/chapter"));
    /** Shortest comment or reply the server takes, as the app's editors require. */
    private static final int MIN_LENGTH = 2;

    private final ServerState state;
    private final Api api;
    private final Reader reader;

    Comments(ServerState state, Reader reader) {
        this.state = state;
        this.api = new Api(state);
        this.reader = reader;
    }

    boolean handles(String path) {
        return PATHS.contains(path);
    }

    Reply answer(Call call) {
        synchronized (state) {
            switch (call.path) {
                case "/andapi/comment/add":
                    return post(call, true);
                case "/andapi/comment/reply":
                    return post(call, false);
                case "/comment/list":
                    return list(call);
                case "/comment/detail":
                    return detail(call);
                case "/share/chapter":
                    return shareChapter(call);
                default:
                    return recommend(call);
            }
        }
    }

    // ---- API -----------------------------------------------------------------------------------

    private Reply post(Call call, boolean comment) {
        try {
            JSONObject data = comment ? addComment(call) : addReply(call);
            return Reply.envelope("200", comment ? "评论成功" : "回复成功", data);
        } catch (Api.ApiError e) {
            return Reply.error(e);
        }
    }

    private JSONObject addComment(Call call) throws Api.ApiError {
        User user = api.user(call);
        String bookId = call.param("bookId");
        String text = call.param("comment").trim();
        if (bookId.isEmpty()) {
            throw new Api.ApiError("101", "参数错误");
        }
        if (text.length() < MIN_LENGTH) {
            throw new Api.ApiError("102", "评论内容太短");
        }
        JSONObject stored = byUser(user);
        stored.put("commentId", String.valueOf(state.nextCommentId()));
        stored.put("bookId", bookId);
        stored.put("bookName", call.param("bookName"));
        stored.put("authorName", call.param("authorName"));
        stored.put("source", call.param("source"));
        stored.put("comment", text);
        stored.put("status", 1);
        stored.put("replies", new JSONArray());
        List<JSONObject> list = state.comments.get(bookId);
        if (list == null) {
            list = new ArrayList<>();
            state.comments.put(bookId, list);
        }
        list.add(stored);
        JSONObject answer = stored.clone();
        answer.remove("replies");
        return answer;
    }

    private JSONObject addReply(Call call) throws Api.ApiError {
        User user = api.user(call);
        JSONObject root = find(call.param("rootMid"));
        if (root == null) {
            throw new Api.ApiError("104", "评论不存在或已删除");
        }
        String text = call.param("content").trim();
        if (text.length() < MIN_LENGTH) {
            throw new Api.ApiError("102", "回复内容太短");
        }
        JSONArray replies = root.getJSONArray("replies");
        int replyType = call.intParam("replyType");
        JSONObject replied = root;
        if (replyType != 1) {
            for (Object reply : replies) {
                if (((JSONObject) reply).getString("commentId").equals(call.param("replyMid"))) {
                    replied = (JSONObject) reply;
                }
            }
        }
        JSONObject reply = byUser(user);
        reply.put("commentId", String.valueOf(state.nextCommentId()));
        reply.put("bookId", root.getString("bookId"));
        reply.put("rootMid", root.getString("commentId"));
        reply.put("rootUid", root.getString("userId"));
        reply.put("rootUname", root.getString("nickName"));
        reply.put("replyType", replyType);
        reply.put("replyMid", replied.getString("commentId"));
        reply.put("replyUid", replied.getString("userId"));
        reply.put("replyUname", replied.getString("nickName"));
        reply.put("replyComment", replied.containsKey("content") ? replied.getString("content") : replied.getString("comment"));
        reply.put("content", text);
        // Published at once: the detail page may insert it (type 1).
        reply.put("type", 1);
        replies.add(reply);
        return reply;
    }

    private static JSONObject byUser(User user) {
        JSONObject item = new JSONObject(true);
        item.put("userId", user.id);
        item.put("nickName", user.nickName.isEmpty() ? "读者" + user.id : user.nickName);
        item.put("userIconUrl", user.headImg);
        item.put("commentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        return item;
    }

    private JSONObject find(String commentId) {
        for (List<JSONObject> list : state.comments.values()) {
            for (JSONObject comment : list) {
                if (comment.getString("commentId").equals(commentId)) {
                    return comment;
                }
            }
        }
        return null;
    }

    // ---- pages ---------------------------------------------------------------------------------

    private Reply list(Call call) {
        String bookId = call.param("bookId");
        JSONObject book = book(bookId);
        List<JSONObject> comments = new ArrayList<>(state.comments.getOrDefault(bookId, Collections.<JSONObject>emptyList()));
        Collections.reverse(comments);
        StringBuilder body = new StringBuilder("<h2>").append(Pages.esc(book == null ? "书评" : "《" + book.getString("name") + "》的书评"))
                .append("</h2><div id=list>");
        for (JSONObject comment : comments) {
            body.append("<div class=row><span><b>").append(Pages.esc(comment.getString("nickName"))).append("</b><br>")
                    .append(Pages.esc(comment.getString("comment"))).append("<br><span class=small>")
                    .append(Pages.esc(comment.getString("commentTime"))).append(" · ").append(comment.getJSONArray("replies").size())
                    .append("条回复</span></span></div>");
        }
        body.append("</div>").append(comments.isEmpty() ? "<p id=empty class=small>还没有书评，来写第一条吧</p>" : "");
        JSONObject config = new JSONObject(true);
        config.put("showWriteComment", true);
        config.put("insertCommentJs", "insertComment");
        config.put("bookId", bookId);
        config.put("bookName", book == null ? "" : book.getString("name"));
        config.put("authorName", book == null ? "" : Content.authorNames(book));
        config.put("source", call.param("source"));
        return Pages.page("书评", body.toString(), "function insertComment(arg) { var c = JSON.parse(arg);\n"
                + "  var row = document.createElement('div'); row.className = 'row';\n"
                + "  row.textContent = c.nickName + '：' + c.comment + '（' + c.commentTime + '）';\n"
                + "  var list = document.getElementById('list'); list.insertBefore(row, list.firstChild);\n"
                + "  var empty = document.getElementById('empty'); if (empty) { empty.remove(); } }\n"
                + "call('onPageLoadSuccess', JSON.stringify(" + Pages.json(config) + "));");
    }

    private Reply detail(Call call) {
        JSONObject root = find(call.param("commentId"));
        if (root == null) {
            return Reply.text(404, "text/html", Pages.html("评论不存在", "<p>评论不存在或已删除</p>", ""));
        }
        StringBuilder body = new StringBuilder("<div class=row onclick=\"reply(0)\"><span><b>")
                .append(Pages.esc(root.getString("nickName"))).append("</b><br>").append(Pages.esc(root.getString("comment")))
                .append("<br><span class=small>").append(Pages.esc(root.getString("commentTime"))).append("</span></span></div><div id=replies>");
        JSONArray targets = new JSONArray();
        targets.add(target(root, root, 1));
        JSONArray replies = root.getJSONArray("replies");
        for (int i = 0; i < replies.size(); i++) {
            JSONObject reply = replies.getJSONObject(i);
            targets.add(target(root, reply, 2));
            body.append("<div class=row onclick=\"reply(").append(i + 1).append(")\"><span><b>").append(Pages.esc(reply.getString("nickName")))
                    .append("</b> 回复 ").append(Pages.esc(reply.getString("replyUname"))).append("：").append(Pages.esc(reply.getString("content")))
                    .append("<br><span class=small>").append(Pages.esc(reply.getString("commentTime"))).append("</span></span></div>");
        }
        body.append("</div>");
        JSONObject book = book(root.getString("bookId"));
        JSONObject config = new JSONObject(true);
        config.put("showWriteComment", true);
        config.put("insertReplyJs", "insertReply");
        config.put("bookId", root.getString("bookId"));
        config.put("bookName", book == null ? root.getString("bookName") : book.getString("name"));
        config.put("authorName", book == null ? root.getString("authorName") : Content.authorNames(book));
        config.put("source", root.getString("source"));
        config.put("rootUid", root.getString("userId"));
        config.put("rootMid", root.getString("commentId"));
        return Pages.page("评论详情", body.toString(), "var targets = " + Pages.json(targets) + ";\n"
                + "function reply(i) { call('replyBookComment', JSON.stringify(targets[i])); }\n"
                + "function insertReply(arg) { var r = JSON.parse(arg);\n"
                + "  var row = document.createElement('div'); row.className = 'row';\n"
                + "  row.textContent = '我 回复 ' + (r.replyUname || '') + '：' + r.content;\n"
                + "  document.getElementById('replies').appendChild(row); }\n"
                + "call('onPageLoadSuccess', JSON.stringify(" + Pages.json(config) + "));");
    }

    /** What the detail page hands to app.replyBookComment when a comment or reply is tapped. */
    private static JSONObject target(JSONObject root, JSONObject replied, int replyType) {
        JSONObject target = new JSONObject(true);
        target.put("bookId", root.getString("bookId"));
        target.put("bookName", root.getString("bookName"));
        target.put("authorName", root.getString("authorName"));
        target.put("rootMid", root.getString("commentId"));
        target.put("rootUid", root.getString("userId"));
        target.put("rootUname", root.getString("nickName"));
        target.put("replyType", replyType);
        target.put("replyMid", replied.getString("commentId"));
        target.put("replyUid", replied.getString("userId"));
        target.put("replyUname", replied.getString("nickName"));
        target.put("replyComment", replyType == 1 ? replied.getString("comment") : replied.getString("content"));
        return target;
    }

    private Reply recommend(Call call) {
        JSONObject book = book(call.param("bookId"));
        boolean night = "1".equals(call.param("night"));
        StringBuilder body = new StringBuilder(night ? "<style>body{background:#1a1a1a;color:#8a8a8a}</style>" : "");
        body.append("<h3>").append(book == null ? "猜你喜欢" : "读过《" + Pages.esc(book.getString("name")) + "》的人还在读").append("</h3>");
        List<Integer> related = book == null ? new ArrayList<Integer>() : Content.ints(book.getJSONArray("related"));
        for (JSONObject item : state.content.onlineBooks(related)) {
            body.append(Pages.bookRow(call, item, "go", ""));
        }
        for (JSONObject item : reader.books.values()) {
            if (book == null && !item.getString("bookId").equals(call.param("bookId"))) { // an e-book: the reader's others
                body.append("<div class=row><img src=\"").append(call.root + item.getString("coverUrl")).append("\" width=45><span><b>")
                        .append(Pages.esc(item.getString("bookName"))).append("</b><br>").append(Pages.esc(item.getString("authorName"))).append("</span></div>");
            }
        }
        return Pages.page("推荐", body.toString(), "call('onPageLoadSuccess', '{}');");
    }

    /** The page a book shared from the recommendation page opens (CommentPageUrls.getShareUrl). */
    private Reply shareChapter(Call call) {
        JSONObject book = book(call.param("bookId"));
        if (book == null || !Content.isOnline(book)) {
            return Reply.text(404, "text/html", Pages.html("书籍不存在", "<p>书籍不存在或已下架</p>", ""));
        }
        return Pages.page(book.getString("name"), "<h2>《" + Pages.esc(book.getString("name")) + "》</h2><p class=small>"
                + Pages.esc(Content.authorNames(book)) + "</p><p>"
                + Pages.esc(book.getString("description")) + "</p>", "");
    }

    private JSONObject book(String bookId) {
        try {
            return state.content.books.get(Integer.parseInt(bookId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
