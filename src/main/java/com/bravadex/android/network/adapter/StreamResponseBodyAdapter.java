/*
 * Keeps the response stream itself as the result without reading it, so the caller must read and
 * close it. This skips the chunked read loop, so no progress events are sent.
 */
package com.bravadex.android.network.adapter;

import com.bravadex.android.network.Response;
import com.bravadex.android.network.ResponseBodyAdapter;

import java.io.IOException;
import java.io.InputStream;

public class StreamResponseBodyAdapter implements ResponseBodyAdapter<InputStream> {

    private InputStream mInputStream;

    @Override
    public InputStream getData() {
        return mInputStream;
    }

    @Override
    public void parse(Response response, InputStream in) throws IOException {
        mInputStream = in;
    }
}
