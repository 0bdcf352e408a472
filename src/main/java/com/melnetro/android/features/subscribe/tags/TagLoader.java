/*
 * Fetches the server's tag list synchronously and turns each JSON object into a TagItem, which is
 * checked when its id is in the given set. The fetch blocks, so callers must run it off the UI
 * thread.
 */
package com.melnetro.android.features.subscribe.tags;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The tags the server offers, those among the given ids checked.
 */
public class TagLoader {

    /**
     * Blocks; null when the list could not be loaded.
     */
    public List<TagItem> getTags(Set<String> selectedIds) {
        StringResponseInfo info = NetworkRequest.fetchSync(
                EnvManager.getInstance().getUrl("book", "/andapi/wemedia/tags"));
        // A failed request or a missing body gives null, so callers can tell a load failure from
        // an empty list.
        if (!info.isSuccess() || info.getData() == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(info.getData());
            List<TagItem> tags = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on an entry that is not an object, and the catch then turns
                // the whole list into null. A missing id or name becomes an empty string through
                // optString.
                JSONObject object = array.getJSONObject(i);
                String id = object.optString("id");
                tags.add(new TagItem(id, object.optString("name"), selectedIds.contains(id)));
            }
            return tags;
        } catch (JSONException e) {
            return null;
        }
    }
}
