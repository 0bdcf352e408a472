/*
 * Part of the stand-in server (see StubServer): the web pages the app's browser screens load, in
 * their plainest working form. They call the JS bridge "app" the native side registers
 * (com.melnetro.android.core.browser.js.WebBaseJavascriptObject): onPageLoadSuccess, openScheme,
 * updateTitleBar, shareContent; every bridge method takes one JSON string (openScheme a URL).
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.server.ServerState.User;
import stubs.server.StubServer.Call;
import stubs.server.StubServer.Reply;

/** Server-rendered HTML pages; a page knows the user when the app appends its common parameters. */
class Pages {
    private static final Set<String> PATHS = new HashSet<>(Arrays.asList("/sheet/index", "/topic/index",
            "/scoremall/v2", "/integral", "/exchange/help", "/app/contract", "/app/privacy", "/app/download",
            "/paperbook", "/share/book"));

    private final ServerState state;
    private final Content content;
    private final Api api;

    Pages(ServerState state) {
        this.state = state;
        this.content = state.content;
        this.api = new Api(state);
    }

    boolean handles(String path) {
        return PATHS.contains(path);
    }

    Reply answer(Call call) {
        synchronized (state) {
            switch (call.path) {
                case "/sheet/index":
                    return sheet(call);
                case "/topic/index":
                    return topic(call);
                case "/scoremall/v2":
                    return scoreMall(call);
                case "/integral":
                    return integral(call);
                case "/exchange/help":
                    return page("兑换帮助", "<h2>兑换帮助</h2><ol><li>听书、读书可以攒积分。</li>"
                            + "<li>在积分商城选好商品，点“立即兑换”。</li><li>兑换成功后填写收货地址，我们会尽快寄出。</li>"
                            + "<li>还没填地址的兑换可以在兑换记录里补填；补填之前不能兑换新的商品。</li></ol>", "");
                case "/app/contract":
                    return page("用户协议", "<h2>用户协议</h2><p>欢迎使用本应用。使用本应用即表示你同意遵守本协议。</p>"
                            + "<p>应用内的图书和音频仅供个人学习使用，请勿传播。</p>", "");
                case "/app/privacy":
                    return page("隐私政策", "<h2>隐私政策</h2><p>我们只保存提供服务所需的信息：账号、收藏、阅读记录和收货地址。</p>"
                            + "<p>这些信息不会提供给第三方。</p>", "");
                case "/app/download":
                    return page("下载应用", "<h2>下载应用</h2><p>在手机应用商店搜索本应用即可下载。</p>", "");
                case "/paperbook":
                    return paperBook(call);
                default:
                    return share(call);
            }
        }
    }

    private Reply sheet(Call call) {
        JSONObject sheet = content.sheets.get(call.intParam("sheetId"));
        if (sheet == null) {
            return notFound("书单不存在");
        }
        int sheetId = sheet.getIntValue("id");
        int views = state.sheetViews.getOrDefault(sheetId, 0) + 1;
        state.sheetViews.put(sheetId, views);
        User user = api.optionalUser(call);
        // The shape SheetListParser.parseBookListDetail reads.
        JSONObject data = new JSONObject(true);
        data.put("id", sheetId);
        data.put("name", sheet.getString("name"));
        data.put("title", sheet.getString("title"));
        data.put("viewCount", views);
        List<JSONObject> books = sheet.getBooleanValue("rank")
                ? api.popular(content.onlineBooks(Content.ints(sheet.getJSONArray("books"))))
                : content.onlineBooks(Content.ints(sheet.getJSONArray("books")));
        data.put("bookCount", books.size());
        data.put("description", sheet.getString("description"));
        data.put("picture", Api.image(call, sheet.getString("picture")));
        data.put("shareImg", Api.image(call, sheet.getString("picture")));
        data.put("shareUrl", call.root + "/sheet/index?sheetId=" + sheetId);
        data.put("isCollected", user != null && user.sheets.containsKey(sheetId) ? 1 : 0);
        JSONObject allBooks = new JSONObject(true);
        StringBuilder list = new StringBuilder();
        for (JSONObject book : books) {
            allBooks.put(String.valueOf(book.getIntValue("id")), api.bookJson(call, book, user));
            list.append(bookRow(call, book));
        }
        data.put("allBooks", allBooks);
        String body = "<h2>" + esc(sheet.getString("name")) + "</h2><p>" + esc(sheet.getString("title")) + "</p><p>"
                + esc(sheet.getString("description")) + "</p><p class=small>" + views + "次浏览 · " + books.size()
                + "本书</p>" + list;
        return page(sheet.getString("name"), body, "var data = " + json(data) + ";\n"
                + "call('onPageLoadSuccess', JSON.stringify(data));");
    }

    private Reply topic(Call call) {
        JSONObject topic = content.topics.get(call.intParam("topicId"));
        if (topic == null) {
            return notFound("话题不存在");
        }
        StringBuilder body = new StringBuilder("<h2>" + esc(topic.getString("title")) + "</h2><img src=\""
                + Api.image(call, topic.getString("image")) + "\" width=160><p>" + esc(topic.getString("desc")) + "</p>");
        for (JSONObject book : content.onlineBooks(Content.ints(topic.getJSONArray("books")))) {
            body.append(bookRow(call, book));
        }
        JSONObject share = new JSONObject(true);
        share.put("title", topic.getString("title"));
        share.put("content", topic.getString("desc"));
        share.put("image", Api.image(call, topic.getString("image")));
        share.put("url", call.root + "/topic/index?topicId=" + topic.getIntValue("id"));
        JSONObject from = new JSONObject(true);
        from.put("type", "h5");
        from.put("id", String.valueOf(topic.getIntValue("id")));
        share.put("from", from);
        body.append("<p><button onclick=\"call('shareContent', JSON.stringify(share))\">分享</button></p>");
        return page(topic.getString("title"), body.toString(), "var share = " + json(share) + ";\n"
                + "call('onPageLoadSuccess', '{}');");
    }

    private Reply scoreMall(Call call) {
        User user = api.optionalUser(call);
        StringBuilder body = new StringBuilder("<h2>积分商城</h2>");
        body.append(user != null ? "<p>我的积分：<b id=score>" + user.totalScore() + "</b></p>" : "<p>登录后可以查看积分</p>");
        body.append("<p><a href=\"#\" onclick=\"go('mivatec://nav/exchangedhistory')\">兑换记录</a> · "
                + "<a href=\"/integral\">积分规则</a> · <a href=\"/exchange/help\">兑换帮助</a></p>");
        for (JSONObject item : content.goods.values()) {
            if (Content.isOnline(item)) {
                int left = state.stock.get(item.getString("id"));
                body.append("<div class=row onclick=\"go('mivatec://nav/product?id=").append(item.getString("id"))
                        .append("')\"><img src=\"").append(Api.image(call, item.getString("cover")))
                        .append("\" width=48><span><b>").append(esc(item.getString("name"))).append("</b><br>")
                        .append(item.getIntValue("scorePrice")).append("积分 · ")
                        .append(left > 0 ? "剩余" + left + "件" : "已兑完").append("</span></div>");
            }
        }
        return page("积分商城", body.toString(), "call('updateTitleBar', JSON.stringify({title: '积分商城'}));");
    }

    private Reply integral(Call call) {
        User user = api.optionalUser(call);
        JSONObject rules = content.init.getJSONObject("score");
        String body = "<h2>积分规则</h2>" + (user != null ? "<p>我的积分：<b>" + user.totalScore() + "</b>，已连续阅读"
                + user.continuityDays() + "天</p>" : "") + "<ul><li>每听读1分钟得" + rules.getIntValue("minuteScore")
                + "积分，每天最多" + rules.getIntValue("dailyMinuteCap") + "分钟。</li><li>连续阅读的第1到第"
                + state.rates().size() + "天，积分依次乘以" + String.join("、", state.rates().toJavaList(String.class))
                + "倍，之后重新开始。</li><li>每读完一本书再得" + rules.getIntValue("doneScore") + "积分。</li></ul>";
        return page("积分规则", body, "");
    }

    private Reply paperBook(Call call) {
        JSONObject book = content.books.get(call.intParam("bookId"));
        if (book == null) {
            return notFound("书籍不存在");
        }
        JSONObject paper = book.getJSONObject("paperBook");
        return page("纸书购买", "<h2>《" + esc(book.getString("name")) + "》纸书</h2><p>" + esc(paper.getString("merchantName"))
                + "：" + esc(paper.getString("merchantDesc")) + "</p><p>价格 ¥" + esc(paper.getString("price")) + "（原价 ¥"
                + esc(paper.getString("originalPrice")) + "）</p><p>" + esc(paper.getString("promotionDesc")) + "</p>", "");
    }

    private Reply share(Call call) {
        JSONObject book = content.books.get(call.intParam("bookId"));
        if (book == null || !Content.isOnline(book)) {
            return notFound("书籍不存在或已下架");
        }
        JSONObject chapter = content.chapters.get(call.intParam("chapterId"));
        String phrase = chapter != null && content.chapterBooks.get(chapter.getIntValue("id")) == book.getIntValue("id")
                ? "<blockquote>" + esc(chapter.getString("goldenPhrase")) + "</blockquote>" : "";
        return page(book.getString("name"), phrase + bookRow(call, book) + "<p>" + esc(book.getString("description"))
                + "</p>", "");
    }

    private static String bookRow(Call call, JSONObject book) {
        return bookRow(call, book, "go", "<br><span class=small>" + esc(book.getString("introduction")) + "</span>");
    }

    /**
     * A book's row: cover, name, authors and then the given HTML; a tap hands the book's scheme to
     * the page's JS function (e.g. "go", "app.openScheme").
     */
    static String bookRow(Call call, JSONObject book, String open, String more) {
        return "<div class=row onclick=\"" + open + "('mivatec://nav/book?id=" + book.getIntValue("id") + "')\"><img src=\""
                + Api.image(call, book.getString("cover")) + "\" width=45><span><b>" + esc(book.getString("name"))
                + "</b><br>" + esc(Content.authorNames(book)) + more + "</span></div>";
    }

    private static Reply notFound(String message) {
        return Reply.text(404, "text/html", html(message, "<p>" + esc(message) + "</p>", ""));
    }

    static Reply page(String title, String body, String script) {
        return Reply.text(200, "text/html", html(title, body, script));
    }

    static String html(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title><style>body{font-family:sans-serif;margin:16px;color:#333}.row{display:flex;gap:12px;"
                + "padding:8px 0;border-bottom:1px solid #eee}.small{color:#888;font-size:12px}</style></head><body>"
                + body + "<script>\nfunction call(name, arg) { if (window.app && app[name]) { return app[name](arg); } }\n"
                + "function go(url) { if (window.app) { app.openScheme(url); } else { location.href = url; } }\n"
                + script + "\n</script></body></html>";
    }

    static String json(Object value) {
        // "</" is escaped so the JSON cannot close the script element.
        return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect).replace("</", "<\\/");
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
