/*
 * Part of the stand-in server (see StubServer): the feed endpoints of the old melnetro discovery
 * screens under /andapi/feed/ — the recommended (type 1) and subscription (type 2) feed lists, an
 * account's articles, article search and one article's text. Content comes from feed.json in the
 * data folder; lists are paged after the article id given as lastId.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import stubs.server.ServerState.User;
import stubs.server.StubServer.Call;
import stubs.server.StubServer.Reply;

/** Answers /andapi/feed/* in the envelope the melnetro network code parses. */
class Feed {
    /** Articles per page of a list. */
    static final int PAGE_SIZE = 5;

    static boolean handles(String path) {
        return path.startsWith("/andapi/feed/");
    }

    static Reply answer(Call call) {
        ServerState state = StubServer.state();
        synchronized (state) {
            Object data = answer(call, Content.data(state, "feed.json"), state.sessions.get(call.param("tk")));
            return data == null ? Reply.envelope("404", "内容不存在", null) : Reply.ok(data);
        }
    }

    /** The data of the answer, or null when the path, account or article is unknown. */
    private static Object answer(Call call, JSONObject data, User user) {
        List<JSONObject> found = new ArrayList<>();
        switch (call.path) {
            case "/andapi/feed/list": {
                Set<String> follows = follows(user);
                for (JSONObject article : Content.objects(data.getJSONArray("articles"))) {
                    if (call.intParam("type") != 2 || follows.contains(article.getString("wmId"))) {
                        found.add(card(call, data, article));
                    }
                }
                return page(found, call);
            }
            case "/andapi/feed/author": {
                JSONObject account = account(data, call.param("wmId"));
                if (account == null) {
                    return null;
                }
                for (JSONObject article : Content.objects(data.getJSONArray("articles"))) {
                    if (article.getString("wmId").equals(account.getString("wmId"))) {
                        found.add(card(call, data, article));
                    }
                }
                JSONObject page = page(found, call);
                JSONObject author = new JSONObject(true);
                author.putAll(account);
                author.put("followed", follows(user).contains(account.getString("wmId")));
                page.put("author", author);
                return page;
            }
            case "/andapi/feed/search": {
                String keyword = call.param("keyword");
                for (JSONObject article : Content.objects(data.getJSONArray("articles"))) {
                    if (!keyword.isEmpty() && article.getString("title").contains(keyword)) {
                        found.add(card(call, data, article));
                    }
                }
                return page(found, call);
            }
            case "/andapi/feed/article": {
                for (JSONObject article : Content.objects(data.getJSONArray("articles"))) {
                    if (article.getString("articleId").equals(call.param("articleId"))) {
                        JSONObject item = heading(data, article);
                        item.put("content", article.getString("content"));
                        return item;
                    }
                }
                return null;
            }
            default:
                return null;
        }
    }

    /** The ids of the accounts the user follows (kept by Subscribe); none for a visitor. */
    private static Set<String> follows(User user) {
        return user == null ? Collections.<String>emptySet() : user.follows;
    }

    /** An article's id, title, account with its name, and publishing time. */
    private static JSONObject heading(JSONObject data, JSONObject article) {
        JSONObject item = new JSONObject(true);
        item.put("articleId", article.getString("articleId"));
        item.put("title", article.getString("title"));
        item.put("wmId", article.getString("wmId"));
        item.put("wmName", account(data, article.getString("wmId")).getString("wmName"));
        item.put("publishTime", article.getString("publishTime"));
        return item;
    }

    /** An article as a list card: no text, the account's name, image URLs on the client's root. */
    private static JSONObject card(Call call, JSONObject data, JSONObject article) {
        JSONObject card = heading(data, article);
        card.put("template", article.getIntValue("template"));
        JSONArray images = new JSONArray();
        for (Object image : article.getJSONArray("images")) {
            images.add(Api.image(call, String.valueOf(image)));
        }
        card.put("images", images);
        return card;
    }

    private static JSONObject account(JSONObject data, String wmId) {
        for (JSONObject account : Content.objects(data.getJSONArray("accounts"))) {
            if (account.getString("wmId").equals(wmId)) {
                return account;
            }
        }
        return null;
    }

    /** The cards after the one with the lastId (empty or unknown: from the start). */
    private static JSONObject page(List<JSONObject> cards, Call call) {
        return Content.page(cards, "articleId", call.param("lastId"), "articles", PAGE_SIZE);
    }
}
