/*
 * Part of the stand-in server (see StubServer): the melnetro book-detail web page that
 * com.melnetro.android.features.bookdetail.BookDetailActivity loads (EnvManager web URL
 * "bookDetail", /book/detail?bookId=&topClass=). The page shows the book and hands its book info,
 * the same answer as the reader's /andapi/book/info (Reader), to the JS bridge "app" through
 * onPageLoadSuccess({"bookInfo": ...}).
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.server.ServerState.User;
import stubs.server.StubServer.Call;
import stubs.server.StubServer.Reply;

/** The book-detail page; the user is the session of the common parameters the app appends. */
class BookDetail {
    private static final String PATH = "/book/detail";

    private final Reader reader;
    private final Api api;

    BookDetail(ServerState state, Reader reader) {
        this.reader = reader;
        this.api = new Api(state);
    }

    boolean handles(String path) {
        return PATH.equals(path);
    }

    Reply answer(Call call) {
        User user = api.optionalUser(call);
        Map<String, String> query = new LinkedHashMap<>();
        query.put("bookId", call.param("bookId"));
        query.put("userId", user == null ? "" : user.id);
        Reply infoReply = reader.answer(new Call("GET", "/andapi/book/info", query, new LinkedHashMap<>(), call.root));
        JSONObject envelope = JSON.parseObject(new String(infoReply.body, StandardCharsets.UTF_8));
        JSONObject info = envelope.getJSONObject("data");
        if (info == null) {
            return Reply.text(404, "text/html", html(envelope.getString("message"),
                    "<p>" + esc(envelope.getString("message")) + "</p>", "call('showErrorPage', '{}');"));
        }
        JSONObject page = new JSONObject(true);
        page.put("bookInfo", info);
        String body = "<img src=\"" + esc(info.getString("coverUrl")) + "\" width=120><h2>" + esc(info.getString("bookName"))
                + "</h2><p class=small>" + esc(info.getString("authorName")) + " · 共" + info.getIntValue("maxChapterNum")
                + "章</p><p>" + esc(info.getString("intro")) + "</p>";
        return Reply.text(200, "text/html", html(info.getString("bookName"), body,
                "var data = " + JSON.toJSONString(page).replace("</", "<\\/") + ";\n"
                        + "call('onPageLoadSuccess', JSON.stringify(data));"));
    }

    private static String html(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title><style>body{font-family:sans-serif;margin:16px;color:#333}.small{color:#888;font-size:12px}"
                + "</style></head><body>" + body
                + "<script>\nfunction call(name, arg) { if (window.app && app[name]) { return app[name](arg); } }\n"
                + script + "\n</script></body></html>";
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
