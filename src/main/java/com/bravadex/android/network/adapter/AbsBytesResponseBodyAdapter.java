/*
 * Gathers every chunk from the base class read loop into a growing byte buffer. When parse
 * finishes, the buffer is copied into an array that subclasses read through getBytes.
 */
package com.bravadex.android.network.adapter;

import com.bravadex.android.network.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbsBytesResponseBodyAdapter<T> extends AbsResponseBodyAdapter<T> {

    private byte[] mBytes;
    private ByteArrayOutputStream mByteBuffer;

    @Override
    protected void onByteChunkReceived(byte[] byteChunk, long chunkLength, long current, long total) {
        if (mByteBuffer == null) {
            // Sizes the buffer once, on the first chunk: the total is clamped to Integer.MAX_VALUE
            // and raised to at least 8 KiB. For example, a total of 2000 gives 8192, and so does
            // an unknown total of -1.
            int len = (int) ((total > Integer.MAX_VALUE) ? Integer.MAX_VALUE : total);
            int size = Math.max(8 * 1024, len);
            mByteBuffer = new ByteArrayOutputStream(size);
        }
        if (byteChunk != null) {
            mByteBuffer.write(byteChunk, 0, (int) chunkLength);
        }
    }

    @Override
    public void parse(Response response, InputStream in) throws IOException {
        super.parse(response, in);
        // With an empty stream no chunk arrives and the buffer is never created, so mBytes is left
        // as it was, null on a new adapter.
        if (mByteBuffer != null) {
            mBytes = mByteBuffer.toByteArray();
            // Dropping the buffer makes the next parse create one sized for its own total.
            mByteBuffer = null;
        }
    }

    protected byte[] getBytes() {
        return mBytes;
    }

}
