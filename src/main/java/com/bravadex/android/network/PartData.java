/*
 * Immutable holder of one multipart part: its data stream, file name and media type. The stream is
 * only stored here, not read or closed.
 */
package com.bravadex.android.network;

import java.io.InputStream;

/**
 * multipart提交时,数据封装
 */
public class PartData {
    public final InputStream inputStream;
    public final String fileName;
    public final String mediaType;

    public PartData(InputStream inputStream, String fileName, String mediaType) {
        this.inputStream = inputStream;
        this.fileName = fileName;
        this.mediaType = mediaType;
    }

}
