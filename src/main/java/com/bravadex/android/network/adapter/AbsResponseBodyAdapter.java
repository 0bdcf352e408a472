/*
 * Reads the response stream in 8 KiB chunks. The request's listener, if any, is notified before
 * each chunk and once after the end. Each chunk goes to onByteChunkReceived with the running byte
 * count and the content length. The stream is closed after the loop ends.
 */
package com.bravadex.android.network.adapter;

import com.bravadex.android.network.OnProgressChangedListener;
import com.bravadex.android.network.Response;
import com.bravadex.android.network.ResponseBodyAdapter;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbsResponseBodyAdapter<T> implements ResponseBodyAdapter<T> {

    /**
     * byteChunk is one reused array that the next read overwrites, so an override must copy its
     * first chunkLength bytes before returning.
     */
    protected void onByteChunkReceived(byte[] byteChunk, long chunkLength, long current, long total) {

    }

    @Override
    public void parse(Response response, InputStream in) throws IOException {
        OnProgressChangedListener progessListener = response.getRequest().getProgressChangedListener();
        long total = response.getContentLength();
        byte[] byteChunk = new byte[8 * 1024];
        int len;
        int current = 0;
        // The listener sees the count before this chunk is added. For example, with reads of 8192
        // and 100 bytes it gets 0, then 8192, then 8292 at the finish.
        while ((len = in.read(byteChunk)) > -1) {
            if (progessListener != null) {
                // 3: reading in progress
                progessListener.onProgressChanged(true, current, total, 3);
            }
            current += len;
            onByteChunkReceived(byteChunk, len, current, total);
        }
        if (progessListener != null) {
            // 4: reading finished
            progessListener.onProgressChanged(true, current, total, 4);
        }
        in.close();
    }
}
