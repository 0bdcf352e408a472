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
            return Reply.text(404, "text/html", Pages.html(envelope.getString("message"),
                    "<p>" + Pages.esc(envelope.getString("message")) + "</p>", "call('showErrorPage', '{}');"));
        }
        JSONObject page = new JSONObject(true);
        page.put("bookInfo", info);
        String body = "<img src=\"" + Pages.esc(info.getString("coverUrl")) + "\" width=120><h2>" + Pages.esc(info.getString("bookName"))
                + "</h2><p class=small>" + Pages.esc(info.getString("authorName")) + " · 共" + info.getIntValue("maxChapterNum")
                + "章</p><p>" + Pages.esc(info.getString("intro")) + "</p>";
        return Pages.page(info.getString("bookName"), body,
                "var data = " + Pages.json(page) + ";\ncall('onPageLoadSuccess', JSON.stringify(data));");
    }
}
