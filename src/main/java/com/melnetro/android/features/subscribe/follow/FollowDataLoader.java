package com.melnetro.android.features.subscribe.follow;

import android.text.TextUtils;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.features.discovery.data.bean.WmItem;
import com.melnetro.android.features.subscribe.search.api.WmSearchApi;
import com.melnetro.android.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The accounts the user follows, page by page from the server; each page starts after the last
 * account of the one before. A page loaded for another user than the first page's is stale.
 */
public class FollowDataLoader {
    private String lastWmId = "0";
    private boolean hasMore = true;
    private String userId;
    private boolean stale;

    /**
     * Blocks; the next page, or null when it could not be loaded.
     */
    public synchronized List<WmItem> loadNextPage() {
        String currentUser = AccountActions.getUserId();
        if (userId == null) {
            userId = currentUser;
        }
        String url = EnvManager.getInstance().getUrl("book", "/andapi/wemedia/followed");
        url = HttpUtils.addParam(url, "lastWmId", lastWmId);
        StringResponseInfo info = NetworkRequest.fetchSync(url);
        stale = !TextUtils.equals(userId, currentUser) || !TextUtils.equals(userId, AccountActions.getUserId());
        if (!info.isSuccess() || info.getData() == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(info.getData());
            List<WmItem> items = WmSearchApi.parseWmItems(data.optJSONArray("wmlist"));
            hasMore = data.optBoolean("hasMore");
            if (!items.isEmpty()) {
                lastWmId = items.get(items.size() - 1).getWmId();
            }
            return items;
        } catch (JSONException e) {
            return null;
        }
    }

    public synchronized boolean needsReload() {
        return stale;
    }

    public synchronized boolean hasMore() {
        return hasMore;
    }

    public synchronized void clear() {
        lastWmId = "0";
        hasMore = true;
        userId = null;
        stale = false;
    }
}
