/*
 * Decodes the collected bytes as UTF-8 into a string for getData. Unlike the JSON adapters, an
 * empty body is returned as text and does not raise an exception.
 */
package com.bravadex.android.network.adapter;

import com.bravadex.android.network.Response;

import java.io.IOException;
import java.io.InputStream;

public class StringResponseBodyAdapter extends AbsBytesResponseBodyAdapter<String>{

    private String mData;

    @Override
    public String getData() throws IOException {
        return mData;
    }

    @Override
    public void parse(Response response, InputStream in) throws IOException {
        super.parse(response, in);
        byte[] bytes = getBytes();
        mData = getBytesString(bytes);
    }

    private String getBytesString(byte[] bytes) throws IOException {
        // Null bytes, from a body that produced no chunks, give "" rather than null.
        String jsonString = "";
        if (bytes != null) {
            jsonString = new String(bytes, "UTF-8");
        }
        return jsonString;
    }

}
