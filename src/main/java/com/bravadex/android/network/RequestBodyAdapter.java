/*
 * Turns parameters set by a subclass into an OkHttp request body: either a multipart form built
 * from part data, or a URL-encoded form built from string pairs. A subclass calls one of the two
 * setBody overloads, usually from its constructor. toRequestBody then runs the pre-build hook and
 * picks a builder by which map is non-null. The multipart map wins when both are set. If neither
 * is set, an IOException is thrown.
 */
package com.bravadex.android.network;

import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public abstract class RequestBodyAdapter<S> {

    /**
     * Pairs for the URL-encoded form; null until the two-argument setBody runs.
     */
    private Map<String, String> mFormEncodingBuilderData;
    /**
     * Parts for the multipart form; toRequestBody checks this first, so once it is set the
     * encoded-form pairs are ignored.
     */
    private Map<String, PartData> mFormDataParts;
    /**
     * Applies to every pair: true sends values through addEncoded so text already percent-encoded
     * is passed as-is, false lets the builder encode it.
     */
    private boolean mAlreadyEncoded;

    public abstract S getData();

    public abstract String getMediaType();

    /**
     * The field keeps the caller's map itself, so entries changed before toRequestBody runs appear
     * in the body.
     */
    protected void setBody(Map<String, String> params, boolean alreadyEncoded) {
        mFormEncodingBuilderData = params;
        mAlreadyEncoded = alreadyEncoded;
    }

    protected void setBody(Map<String, PartData> formDataParts) {
        mFormDataParts = formDataParts;
    }

    private RequestBody buildFormEncodingBuilderRequestBody(Map<String, String> params, boolean alreadyEncoded) {
        FormEncodingBuilder requestBody = new FormEncodingBuilder();
        // For an empty map the loop is skipped and build() runs on a builder with no fields added.
        if (params.size() > 0) {
            Set<Entry<String, String>> entries = params.entrySet();
            for (Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (alreadyEncoded) {
                    requestBody.addEncoded(key, value);
                } else {
                    requestBody.add(key, value);
                }
            }
        }
        return requestBody.build();
    }

    /**
     * A null map, or entries whose PartData is null, add no parts; build() still runs on whatever
     * was added.
     */
    private RequestBody buildMultipartFormRequestBody(Map<String, PartData> dfps) {
        MultipartBuilder requestBody = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (dfps != null) {
            Set<Entry<String, PartData>> entries = dfps.entrySet();
            for (Entry<String, PartData> entry : entries) {
                String key = entry.getKey();
                final PartData partData = entry.getValue();
                if (partData != null) {
                    final String mediaType = partData.mediaType;
                    String fileName = partData.fileName;
                    RequestBody fileBody = new RequestBody() {

                        @Override
                        public MediaType contentType() {
                            // A null or empty part media type falls back to
                            // application/octet-stream.
                            return !TextUtils.isEmpty(mediaType) ? MediaType.parse(mediaType) : MediaType.parse("application/octet-stream");
                        }

                        @Override
                        public void writeTo(BufferedSink sink) throws IOException {
                            // Starts null so the finally block can run even if Okio.source throws;
                            // closing the source also closes the part's input stream, so each
                            // part's stream is consumed by the first write.
                            Source source = null;
                            try {
                                source = Okio.source(partData.inputStream);
                                sink.writeAll(source);
                            } finally {
                                Util.closeQuietly(source);
                            }
                        }
                    };
                    requestBody.addFormDataPart(key, fileName, fileBody);
                }
            }
        }
        return requestBody.build();
    }

    /**
     * Empty hook run first in toRequestBody; an override can call setBody from the request, and
     * any IOException it throws stops the build.
     */
    protected void handlePreBuildRequestBody(Request request) throws IOException {

    }

    /**
     * For example, after a subclass calls setBody(map, false) with {"a":"1"}, this builds a form
     * with field a=1. If the multipart map was also set, it builds the multipart body instead.
     */
    protected RequestBody toRequestBody(Request request) throws IOException {
        handlePreBuildRequestBody(request);
        RequestBody requestBody = null;
        if (mFormDataParts != null) {
            requestBody = buildMultipartFormRequestBody(mFormDataParts);
        } else if (mFormEncodingBuilderData != null) {
            requestBody = buildFormEncodingBuilderRequestBody(
                    mFormEncodingBuilderData, mAlreadyEncoded);
        } else {
            throw new IOException("params is not set");
        }
        return requestBody;
    }
}
