/*
 * Sends a string map as a URL-encoded form and always reports application/x-www-form-urlencoded.
 * The constructors register the map through setBody, so toRequestBody takes the form-encoding
 * path.
 */
package com.bravadex.android.network.adapter;

import com.bravadex.android.network.RequestBodyAdapter;

import java.util.HashMap;
import java.util.Map;

public class MapRequestBodyAdapter extends RequestBodyAdapter<Map<String, String>> {

    @SuppressWarnings("unused")
    private static final String TAG = "MapRequestBodyAdapter";
    private Map<String, String> mRequestParams;

    /**
     * Treats every value as unencoded, so the form builder encodes it.
     */
    public MapRequestBodyAdapter(Map<String, String> param) {
        this(param, false);
    }

    public MapRequestBodyAdapter(Map<String, String> params, boolean alreadyEncoded) {
        // A null map becomes an empty one, so toRequestBody builds a form with no fields instead
        // of throwing "params is not set".
        if (params == null) {
            params = new HashMap<String, String>();
        }
        mRequestParams = params;
        setBody(params, alreadyEncoded);
    }

    @Override
    public Map<String, String> getData() {
        return mRequestParams;
    }

    @Override
    public String getMediaType() {
        return "application/x-www-form-urlencoded";
    }


}
