/*
 * Request body adapter for map parameters. It only adds a pre-build guard that rejects a null
 * request with IOException; MapRequestBodyAdapter builds the body from the map.
 */
package com.melnetro.android.core.network;

import com.bravadex.android.network.Request;
import com.bravadex.android.network.adapter.MapRequestBodyAdapter;

import java.io.IOException;
import java.util.Map;

public class MapBodyAdapter extends MapRequestBodyAdapter {
    public MapBodyAdapter(Map<String, String> data) {
        super(data);
    }

    @Override
    protected void handlePreBuildRequestBody(Request request) throws IOException {
        if (request == null) {
            throw new IOException("request is null");
        }
    }
}
