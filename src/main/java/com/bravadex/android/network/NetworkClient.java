/*
 * Wraps one OkHttpClient whose socket factory comes from a TLS SSLContext, and forwards timeout
 * reads and writes and tag-based cancellation to it. Builder falls back to one shared
 * NetworkClient, and Request reaches the OkHttpClient through the package-private getOkHttpClient
 * to create its calls, so a timeout change here applies to every request using this instance.
 */
package com.bravadex.android.network;

import com.squareup.okhttp.OkHttpClient;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public class NetworkClient {
    private OkHttpClient mOkHttpClient;

    public NetworkClient(){
        mOkHttpClient = getSslHttpClient();
    }

    private OkHttpClient getSslHttpClient() {
        OkHttpClient client = null;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Passing null key and trust managers makes the context use the platform defaults,
            // seeded by a fresh SecureRandom.
            context.init(null, null, new SecureRandom());
            client = new OkHttpClient();
            client.setSslSocketFactory(context.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return client;
    }

    OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public long getConnectTimeout() {
        return mOkHttpClient.getConnectTimeout();
    }

    public void setConnectTimeout(long timeout, TimeUnit unit) {
        mOkHttpClient.setConnectTimeout(timeout, unit);
    }

    public long getWriteTimeout() {
        return mOkHttpClient.getWriteTimeout();
    }

    public void setWriteTimeout(long timeout, TimeUnit unit) {
        mOkHttpClient.setWriteTimeout(timeout, unit);
    }

    public long getReadTimeout() {
        return mOkHttpClient.getReadTimeout();
    }

    public void setReadTimeout(long timeout, TimeUnit unit) {
        mOkHttpClient.setReadTimeout(timeout, unit);
    }

    /**
     * Cancels the calls whose OkHttp tag equals tag; Request uses itself as the tag unless the
     * Builder set one, so request.getTag() is the value to pass here.
     */
    public NetworkClient cancel(Object tag) {
        mOkHttpClient.cancel(tag);
        return this;
    }
}
