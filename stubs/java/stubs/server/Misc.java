/*
 * Part of the stand-in server (see StubServer): the message centre's list (MessageCenterState, on
 * EnvManager's "account" domain, in the envelope JsonResponseAdapter parses) and the web pages of
 * the melnetro bookstore and web search (EnvManager's webUrl "bookStore", "searchSuggest",
 * "searchResult"), and the feedback page with its form (webUrl "feedback"). The bookstore page calls the JS object "melnetro" BookStoreLayout registers; the
 * search results page calls the browser's "app". Messages come from stubs/server-data/misc.json.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.server.ServerState.User;
import stubs.server.StubServer.Call;
import stubs.server.StubServer.Reply;

/** Message list, bookstore page, search suggestions, search results and the feedback page. */
class Misc {
    private static final String MESSAGES = "/andapi/msgcenter/list";
    private static final String STORE = "/bookstore";
    private static final String SUGGEST = "/search/suggest";
    private static final String RESULT = "/search/keyword/";
    private static final String FEEDBACK = "/feedback";

    private final ServerState state;

    Misc(ServerState state) {
        this.state = state;
    }

    static boolean handles(String path) {
        return path.equals(MESSAGES) || path.equals(STORE) || path.equals(SUGGEST) || path.equals(FEEDBACK)
                || path.startsWith(RESULT);
    }

    Reply answer(Call call) {
        synchronized (state) {
            if (call.path.equals(MESSAGES)) {
                return Reply.ok(messages(call));
            } else if (call.path.equals(SUGGEST)) {
                JSONArray names = new JSONArray();
                for (JSONObject book : matching(call.param("keyword"))) {
                    names.add(book.getString("name"));
                }
                return Reply.ok(names);
            } else if (call.path.equals(STORE)) {
                return store(call);
            } else if (call.path.equals(FEEDBACK)) {
                return feedback(call);
            }
            return results(call, call.path.substring(RESULT.length()).replace('+', ' '));
        }
    }

    /** The messages of misc.json, newest first; a link on this server gets the root the client used. */
    private JSONObject messages(Call call) {
        List<JSONObject> list = Content.objects(Content.data(state, "misc.json").getJSONArray("messages"));
        list.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        for (JSONObject message : list) {
            if (message.getString("url").startsWith("/")) {
                message.put("url", call.root + message.getString("url"));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("messages", list);
        return data;
    }

    /** Online books whose name or authors contain the keyword; none for an empty keyword. */
    private List<JSONObject> matching(String keyword) {
        String text = keyword.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> books = new ArrayList<>();
        for (JSONObject book : state.content.onlineBooks()) {
            if (!text.isEmpty() && (book.getString("name").toLowerCase(Locale.ROOT).contains(text)
                    || Content.authorNames(book).toLowerCase(Locale.ROOT).contains(text))) {
                books.add(book);
            }
        }
        return books;
    }

    /** The store: every online book; a book opens by scheme, and past the header the search bar shows. */
    private Reply store(Call call) {
        StringBuilder body = new StringBuilder("<h2>书城</h2><div style=\"height:120px\">精选好书</div>");
        for (JSONObject book : state.content.onlineBooks()) {
            body.append(Pages.bookRow(call, book, "melnetro.openScheme", ""));
        }
        return Pages.page("书城", body.toString(), "if (window.melnetro) { melnetro.controlTitleBarAction("
                + "JSON.stringify({action: 'open', mode: 1, config: {offsetHeight: 120}})); }");
    }

    private Reply results(Call call, String keyword) {
        List<JSONObject> books = matching(keyword);
        StringBuilder body = new StringBuilder("<h2>“" + Pages.esc(keyword) + "”的搜索结果</h2>");
        if (books.isEmpty()) {
            body.append("<p>没有找到相关的书</p>");
        }
        for (JSONObject book : books) {
            body.append(Pages.bookRow(call, book, "app.openScheme", ""));
        }
        return Pages.page(keyword, body.toString(), "if (window.app) { app.onPageLoadSuccess('{}'); }");
    }

    /**
     * The feedback page: a form posting its text back to the page's own address, so the parameters
     * the app put on it come along and are kept with the text and the session's user id. An empty
     * text is refused.
     */
    private Reply feedback(Call call) {
        if (!"POST".equals(call.method)) {
            return Pages.page("意见反馈", "<h2>意见反馈</h2><form method=post><textarea name=content rows=6 "
                    + "style=\"width:100%\"></textarea><p><button type=submit>提交</button></p></form>", "");
        }
        String text = call.form.getOrDefault("content", "").trim();
        if (text.isEmpty()) {
            return Reply.text(400, "text/html", Pages.html("意见反馈", "<p>反馈内容不能为空</p>", ""));
        }
        User user = state.sessions.get(call.param("tk"));
        JSONObject item = new JSONObject(true);
        item.putAll(call.query);
        item.put("userId", user != null ? user.id : "");
        item.put("content", text);
        item.put("time", ServerState.now());
        state.feedback.add(item);
        return Pages.page("意见反馈", "<p>已收到你的反馈，谢谢！</p>", "");
    }
}
