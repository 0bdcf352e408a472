/*
 * Always returns false from loadData, without making a request or calling the callback.
 */
package com.bravadex.android.core.imageloader.data;

import java.io.InputStream;
import java.util.Map;

public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    @Override
    public boolean loadData(String url, Map<String, String> header, DataCallback<InputStream> dataCallback) {
        return false;
    }
}
