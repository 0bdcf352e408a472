/*
 * Exposes the collected body bytes as the result, unchanged.
 */
package com.bravadex.android.network.adapter;

public class ByteArrayResponseBodyAdapter extends AbsBytesResponseBodyAdapter<byte[]> {

    @Override
    public byte[] getData() {
        return getBytes();
    }
}
