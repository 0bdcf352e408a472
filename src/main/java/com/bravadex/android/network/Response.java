/*
 * Holds a reply: status code, protocol, headers, body stream and content length, plus the request
 * that produced it. Only the request is fixed at construction; everything else arrives through
 * setters, and code reads -1 until setCode runs. Header lookups go to the stored Headers object.
 */
package com.bravadex.android.network;

import java.io.InputStream;
import java.util.List;

public class Response<S, R> {

    /**
     * Read by headers(key) and both header methods without a null check, so setHeaders must run
     * before any of them.
     */
    private Headers mHeaders = null;
    private Request<S, R> mRequest;
    private int code = -1;
    private String protocol;
    private InputStream mDataStream;
    private long mContentLength;

    public Response(Request<S, R> request) {
        mRequest = request;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public Request<S, R> getRequest() {
        return mRequest;
    }

    public InputStream getDataStream() {
        return mDataStream;
    }

    public void setDataStream(InputStream in) {
        mDataStream = in;
    }

    public void setContentLength(long contentLength) {
        mContentLength = contentLength;
    }

    public long getContentLength() {
        return mContentLength;
    }

    public void setHeaders(Headers headers) {
        mHeaders = headers;
    }

    public List<String> headers(String key) {
        return mHeaders.values(key);
    }

    public String header(String key) {
        return header(key, null);
    }

    /**
     * When Headers.get returns null the default is used; for example header("X", "none") gives
     * "none" when X is absent.
     */
    public String header(String key, String defValue) {
        String result = mHeaders.get(key);
        return result == null ? defValue : result;
    }

    public Headers headers() {
        return mHeaders;
    }
}
