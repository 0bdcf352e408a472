/*
 * Accepts the DataFetcher call but always returns false, never using the URL, headers or callback.
 */
package com.bravadex.android.core.imageloader.data;

import java.io.InputStream;
import java.util.Map;

public class LocalUriFetcher implements DataFetcher<InputStream> {
    @Override
    public boolean loadData(String url, Map<String, String> header, DataCallback<InputStream> dataCallback) {
        return false;
    }
}
