/*
 * Decodes the collected bytes as UTF-8 and hands non-empty text to createJsonData, which builds
 * the typed value that getData returns.
 */
package com.bravadex.android.network.adapter;

import com.bravadex.android.network.Response;
import com.bravadex.android.network.Utils;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbsJsonResponseBodyAdapter<T> extends AbsBytesResponseBodyAdapter<T> {

    private T mData;

    @Override
    public T getData() throws IOException {
        return mData;
    }

    @Override
    public void parse(Response response, InputStream in) throws IOException {
        super.parse(response, in);
        byte[] bytes = getBytes();
        // Null bytes leave the text empty, so a missing body reaches the same IOException as an
        // empty one instead of reaching createJsonData.
        String jsonString = "";
        if (bytes != null) {
            jsonString = new String(bytes, "UTF-8");
        }
        if (!Utils.isEmpty(jsonString)) {
            mData = createJsonData(response, jsonString);
        } else {
            throw new IOException("jsonString is empty");
        }
    }

    /**
     * Any exception thrown here propagates out of parse and leaves mData unchanged.
     */
    protected abstract T createJsonData(Response response, String jsonString) throws IOException;

}
