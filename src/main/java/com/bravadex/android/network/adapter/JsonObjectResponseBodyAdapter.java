/*
 * Parses the body text into a JSONObject for AbsJsonResponseBodyAdapter.
 */
package com.bravadex.android.network.adapter;

import com.bravadex.android.network.Response;
import com.bravadex.android.network.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectResponseBodyAdapter extends AbsJsonResponseBodyAdapter<JSONObject> {

    @Override
    protected JSONObject createJsonData(Response response, String jsonString) throws IOException {
        // The empty check repeats the base class's check, so direct callers get the same
        // IOException. A JSONException is printed and then rethrown wrapped in an IOException, so
        // parse callers only handle IOException.
        if (!Utils.isEmpty(jsonString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new IOException(e);
            }
            return jsonObject;
        } else {
            throw new IOException("jsonString is empty");
        }
    }

}
