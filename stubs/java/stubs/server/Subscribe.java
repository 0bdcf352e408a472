/*
 * Part of the stand-in server (see StubServer): the WeMedia (subscription) endpoints of the old
 * melnetro screens under /andapi/wemedia/ — categories with their accounts, follow and unfollow,
 * the followed list, account search, the tag list and the chosen tags. Content comes
 * from subscribe.json in the data folder; follows and tags are kept per user in ServerState.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.server.ServerState.User;
import stubs.server.StubServer.Call;
import stubs.server.StubServer.Reply;

/** Answers /andapi/wemedia/* in the envelope the melnetro network code parses. */
class Subscribe {
    /** Accounts and articles per page of a list. */
    static final int PAGE_SIZE = 20;

    static boolean handles(String path) {
        return path.startsWith("/andapi/wemedia/");
    }

    static Reply answer(Call call) {
        ServerState state = StubServer.state();
        synchronized (state) {
            Object data = answer(call, state, state.sessions.get(call.param("tk")));
            return data instanceof String ? Reply.envelope((String) data,
                    "103001".equals(data) ? "登录状态已失效，请重新登录" : "接口不存在", null) : Reply.ok(data);
        }
    }

    /** The data of the answer, or a status string for an error. */
    private static Object answer(Call call, ServerState state, User user) {
        JSONObject data = Content.data(state, "subscribe.json");
        Set<String> follows = user == null ? null : user.follows;
        switch (call.path) {
            case "/andapi/wemedia/categories": {
                JSONArray categories = new JSONArray();
                for (JSONObject category : Content.objects(data.getJSONArray("categories"))) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", category.getString("id"));
                    item.put("name", category.getString("name"));
                    JSONArray wmlist = new JSONArray();
                    for (Object wmId : category.getJSONArray("wmIds")) {
                        wmlist.add(account(data, String.valueOf(wmId), follows));
                    }
                    item.put("wmlist", wmlist);
                    categories.add(item);
                }
                return categories;
            }
            case "/andapi/wemedia/follow": {
                if (user == null) {
                    return "103001";
                }
                String wmId = call.param("wmId");
                if (account(data, wmId, follows) == null) {
                    return "404";
                }
                if (call.intParam("action") == 1) {
                    user.follows.add(wmId);
                } else {
                    user.follows.remove(wmId);
                }
                JSONObject result = new JSONObject(true);
                result.put("followed", user.follows.contains(wmId));
                return result;
            }
            case "/andapi/wemedia/followed": {
                List<JSONObject> followed = new ArrayList<>();
                if (follows != null) {
                    for (String wmId : follows) {
                        followed.add(account(data, wmId, follows));
                    }
                }
                return page(followed, call);
            }
            case "/andapi/wemedia/search": {
                String keyword = call.param("keyword");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject account : Content.objects(data.getJSONArray("accounts"))) {
                    if (!keyword.isEmpty() && account.getString("wmName").contains(keyword)) {
                        found.add(account(data, account.getString("wmId"), follows));
                    }
                }
                return page(found, call);
            }
            case "/andapi/wemedia/tags":
                return data.getJSONArray("tags");
            case "/andapi/wemedia/tags/selected":
                return user == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(user.tags));
            case "/andapi/wemedia/tags/upload": {
                if (user == null) {
                    return "103001";
                }
                user.tags.clear();
                for (String tagId : call.param("tagIds").split(",")) {
                    if (!tagId.trim().isEmpty()) {
                        user.tags.add(tagId.trim());
                    }
                }
                return null;
            }
            default:
                return "404";
        }
    }

    /** The account with the user's follow state, or null when there is none with that id. */
    private static JSONObject account(JSONObject data, String wmId, Set<String> follows) {
        for (JSONObject account : Content.objects(data.getJSONArray("accounts"))) {
            if (account.getString("wmId").equals(wmId)) {
                JSONObject item = new JSONObject(true);
                item.putAll(account);
                item.put("followed", follows != null && follows.contains(wmId));
                return item;
            }
        }
        return null;
    }

    /** The accounts after the one with the cursor id lastWmId ("0" or unknown: from the start). */
    private static JSONObject page(List<JSONObject> accounts, Call call) {
        return Content.page(accounts, "wmId", call.param("lastWmId"), "wmlist", PAGE_SIZE);
    }
}
