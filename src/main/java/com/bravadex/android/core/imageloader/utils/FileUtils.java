/*
 * Reads an input stream to its end in chunks of up to size bytes and returns everything read as
 * one byte array; the stream is never closed here, so the caller still owns it.
 */
package com.bravadex.android.core.imageloader.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    public static byte[] getBytes(InputStream is, int size) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[size];
        int len = -1;
        try {
            while ((len = is.read(b, 0, size)) != -1) {
                baos.write(b, 0, len);
            }
        } finally {
            if (baos != null) {
                try {

                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return baos.toByteArray();
    }



}
