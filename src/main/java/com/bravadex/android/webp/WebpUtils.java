/*
 * Recognises WebP by its RIFF container header and decodes bytes with BitmapFactory. Null or short
 * input gives false or null rather than an exception.
 */
package com.bravadex.android.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * WebP工具类.
 */
public class WebpUtils {

    /**
     * 判断文件头（至少12字节）是否为WebP："RIFF" + 4字节长度 + "WEBP".
     */
    public static boolean isWebp(byte[] header) {
        if (header == null || header.length < 12) {
            return false;
        }
        // Bytes 4 to 7 hold the RIFF size and are not checked.
        return header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F'
                && header[8] == 'W' && header[9] == 'E' && header[10] == 'B' && header[11] == 'P';
    }

    /**
     * 把WebP数据解码为Bitmap，失败时返回null.
     */
    public static Bitmap webpToBitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
