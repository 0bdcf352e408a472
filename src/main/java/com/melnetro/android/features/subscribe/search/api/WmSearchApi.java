package com.melnetro.android.features.subscribe.search.api;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.features.discovery.data.bean.WmItem;
import com.melnetro.android.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * WeMedia account search on the server, page by page: a page starts after the account id given
 * as cursor ("0" for the first page). The result is null when the request or its data failed.
 */
public class WmSearchApi {

    public static ResultInfo<WmSearchResult> search(String keyword, String lastWmId) {
        String url = EnvManager.getInstance().getUrl("book", "/andapi/wemedia/search");
        url = HttpUtils.addParam(url, "keyword", keyword);
        url = HttpUtils.addParam(url, "lastWmId", lastWmId);
        ResultInfo<WmSearchResult> resultInfo = new ResultInfo<>();
        StringResponseInfo responseInfo = NetworkRequest.fetchSync(url);
        resultInfo.setErrCode(responseInfo.getCode());
        if (responseInfo.isSuccess()) {
            try {
                JSONObject data = new JSONObject(responseInfo.getData());
                WmSearchResult result = new WmSearchResult();
                result.wmItems = parseWmItems(data.optJSONArray("wmlist"));
                result.hasMore = data.optBoolean("hasMore");
                resultInfo.setResult(result);
            } catch (JSONException | NullPointerException e) {
                resultInfo.setErrMsg(String.valueOf(e.getMessage()));
            }
        }
        resultInfo.setFinished(true);
        return resultInfo;
    }

    /**
     * Accounts as the server lists them: wmId, wmName and whether the current user follows them.
     */
    public static List<WmItem> parseWmItems(JSONArray array) {
        List<WmItem> items = new ArrayList<>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            WmItem item = new WmItem();
            item.setWmId(object.optString("wmId"));
            item.setWmName(object.optString("wmName"));
            item.setFollowed(object.optBoolean("followed"));
            items.add(item);
        }
        return items;
    }
}
