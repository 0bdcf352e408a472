/*
 * Downloads a URL with an Apache HttpClient GET request, adds the caller's headers, and passes the
 * response body stream to the callback. It returns whatever the callback returns. Each call
 * creates its own client and shuts its connection manager down at the end, so calls share no
 * connection state. The stream is usable only inside onFinish: as soon as the callback returns,
 * the stream is closed and the entity consumed. An empty URL, a null callback or a non-200 status
 * gives false, and so does any error caught before the callback finishes.
 */
package com.bravadex.android.core.imageloader.data;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.core.imageloader.AppConfig;
import com.bravadex.android.core.imageloader.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientFetcher implements DataFetcher<InputStream> {

    private static final String TAG = "HttpClientFetcher";
    private static final boolean DEBUG = AppConfig.DEBUG;

    @Override
    public boolean loadData(String url, Map<String, String> header, DataCallback<InputStream> dataCallback) {
        // An empty URL or a null callback returns false at once, before any client is created.
        if (!TextUtils.isEmpty(url) && dataCallback != null) {
            boolean success = false;
            long downloadStartTime = System.currentTimeMillis();
            // The outer finally shuts this client down on every path, including the early return
            // for a bad status.
            DefaultHttpClient httpClient = HttpUtils.createHttpClient();
            HttpGet request = null;
            try {
                request = new HttpGet(url);
                // Headers are added exactly as given; a null map sends the request with no extra
                // headers.
                if (header != null) {
                    for (Map.Entry<String, String> map : header.entrySet()) {
                        request.addHeader(map.getKey(), map.getValue());
                    }
                }
                HttpResponse httpResponse = httpClient.execute(request);
                final int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Only 200 counts; any other code, including other 2xx codes, returns false
                // without reading the body.
                if (statusCode != HttpStatus.SC_OK) {
                    if (DEBUG) Log.w(TAG, "Error " + statusCode + " while retrieving bitmap from " + url);
                    return false;
                }
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    InputStream inputStream = null;
                    try {
                        // If HttpUtils gives back no stream, the callback is skipped and success
                        // stays false.
                        inputStream = HttpUtils.getSuitableInputStream(httpEntity);
                        long downloadEndTime = System.currentTimeMillis();
                        if (DEBUG)
                            Log.i(TAG, "fetch image from network, time = " + (downloadEndTime - downloadStartTime)
                                    + " ms,    length = " + httpEntity.getContentLength() + "         url = " + url);
                        if (inputStream != null) {
                            downloadStartTime = System.currentTimeMillis();
                            // The callback must finish reading before it returns, because the
                            // inner finally closes the stream and consumes the entity right after.
                            success = dataCallback.onFinish(inputStream);
                            downloadEndTime = System.currentTimeMillis();
                            if (DEBUG)
                                Log.i(TAG, "fetch image from network, processStream time = " + (downloadEndTime - downloadStartTime) + " ms");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError outOfMemoryError) {
                        outOfMemoryError.printStackTrace();
                        System.gc();
                    } finally {
                        HttpUtils.closeSafely(inputStream);
                        // Consuming the entity releases the connection. If this throws, the outer
                        // IOException handler aborts the request, but success keeps the callback's
                        // value.
                        httpEntity.consumeContent();
                    }
                }
            } catch (IOException e) {
                // The request is aborted before the finally block shuts the client down.
                if (request != null) request.abort();
                if (DEBUG) Log.w(TAG, "I/O error while retrieving bitmap from " + url, e);
            } catch (IllegalStateException e) {
                if (request != null) request.abort();
                if (DEBUG) Log.w(TAG, "Incorrect URL: " + url);
            } catch (Exception e) {
                if (request != null) request.abort();
                if (DEBUG) Log.w(TAG, "Error while retrieving bitmap from " + url, e);
            } finally {
                if (httpClient != null) httpClient.getConnectionManager().shutdown();
            }
            return success;
        }
        return false;
    }
}
