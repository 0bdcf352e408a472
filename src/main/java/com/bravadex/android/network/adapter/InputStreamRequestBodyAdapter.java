/*
 * Uploads a map of parts as a multipart form. The constructor registers the map through setBody,
 * so toRequestBody builds a multipart body. getMediaType reports the type given by the caller.
 */
package com.bravadex.android.network.adapter;

import com.bravadex.android.network.PartData;
import com.bravadex.android.network.RequestBodyAdapter;

import java.util.Map;

public class InputStreamRequestBodyAdapter extends RequestBodyAdapter<Map<String, PartData>> {

    @SuppressWarnings("unused")
    private final static String TAG = "InputStreamRequestBodyAdapter";

    private Map<String, PartData> mPartData;
    private String mMediaType;

    /**
     * A null map leaves both body fields unset, so toRequestBody throws "params is not set".
     */
    public InputStreamRequestBodyAdapter(Map<String, PartData> partData, String mediaType) {
        mPartData = partData;
        mMediaType = mediaType;
        setBody(partData);
    }

    @Override
    public Map<String, PartData> getData() {
        return mPartData;
    }

    @Override
    public String getMediaType() {
        return mMediaType;
    }

}
