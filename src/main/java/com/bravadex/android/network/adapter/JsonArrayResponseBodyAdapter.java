/*
 * Parses the body text into a JSONArray for AbsJsonResponseBodyAdapter.
 */
package com.bravadex.android.network.adapter;

import com.bravadex.android.network.Response;
import com.bravadex.android.network.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayResponseBodyAdapter extends AbsJsonResponseBodyAdapter<JSONArray> {

    @Override
    protected JSONArray createJsonData(Response response, String jsonString) throws IOException {
        // The empty check repeats the base class's check, so direct callers get the same
        // IOException. A JSONException is printed and then rethrown wrapped in an IOException, so
        // parse callers only handle IOException.
        if (!Utils.isEmpty(jsonString)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new IOException(e);
            }
            return jsonArray;
        } else {
            throw new IOException("jsonString is empty");
        }
    }

}
