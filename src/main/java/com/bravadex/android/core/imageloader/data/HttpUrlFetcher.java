/*
 * Performs one blocking HTTP GET per loadData call and passes the response body to the callback
 * while the connection is still open. Only a 200 response reaches the callback, and its return
 * value decides the method's result; every exception is caught and reported as false, and the
 * stream and connection are released in finally on every path.
 */
package com.bravadex.android.core.imageloader.data;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.core.imageloader.AppConfig;
import com.bravadex.android.core.imageloader.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Downloads with HttpURLConnection; the stream is only valid inside the callback.
 */
public class HttpUrlFetcher implements DataFetcher<InputStream> {

    private static final String TAG = "HttpUrlFetcher";
    private static final boolean DEBUG = AppConfig.DEBUG;

    @Override
    public boolean loadData(String url, Map<String, String> header, DataCallback<InputStream> dataCallback) {
        // No URL or no callback returns false without opening a connection.
        if (TextUtils.isEmpty(url) || dataCallback == null) {
            return false;
        }
        boolean success = false;
        long downloadStartTime = System.currentTimeMillis();
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after HttpUtils.TIMEOUT, 20000 ms.
            connection.setConnectTimeout(HttpUtils.TIMEOUT);
            connection.setReadTimeout(HttpUtils.TIMEOUT);
            // HttpURLConnection follows redirects only within the same protocol, so an
            // http-to-https redirect surfaces as a non-200 status.
            connection.setInstanceFollowRedirects(true);
            // A null header map is allowed; each entry is added alongside the connection's own
            // defaults.
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Any status other than 200 returns false without reading the body.
            final int statusCode = connection.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                if (DEBUG) Log.w(TAG, "Error " + statusCode + " while retrieving bitmap from " + url);
                return false;
            }
            inputStream = connection.getInputStream();
            // The body is wrapped when the response declares gzip, so the callback receives
            // decompressed bytes.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                inputStream = new GZIPInputStream(inputStream);
            }
            if (DEBUG)
                Log.i(TAG, "fetch image from network, time = " + (System.currentTimeMillis() - downloadStartTime)
                        + " ms,    length = " + connection.getContentLength() + "         url = " + url);
            // The callback's return value becomes the result, so a stream the callback rejects
            // counts as failure.
            success = dataCallback.onFinish(inputStream);
        } catch (IOException e) {
            if (DEBUG) Log.w(TAG, "I/O error while retrieving bitmap from " + url, e);
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        } catch (Exception e) {
            if (DEBUG) Log.w(TAG, "Error while retrieving bitmap from " + url, e);
        } finally {
            // Runs on every path, including the early non-200 return.
            HttpUtils.closeSafely(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return success;
    }
}
