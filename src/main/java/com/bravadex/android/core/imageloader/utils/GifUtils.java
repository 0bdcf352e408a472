package com.bravadex.android.core.imageloader.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gif工具类.
 */
public class GifUtils {

    /**
     * 判断inputStream是否是gif.
     *
     * @param in 待判断的数据流
     * @return 是否是Gif
     */
    public static boolean isGif(InputStream in) {
        BufferedInputStream is = new BufferedInputStream(in, 8192);
        byte[] headerBytes = new byte[3];
        try {
            is.mark(3);
            // A short read or an IOException leaves the unfilled slots at zero, which then fail
            // the letter check below.
            is.read(headerBytes, 0, 3);
            is.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isGif(headerBytes);
    }

    /**
     * 判断字节数组是否以"GIF"文件头开始.
     *
     * @param bytes 待验证的字节数组
     * @return 是否是"GIF" 文件类型
     */
    public static boolean isGif(byte[] bytes) {
        if (bytes == null || bytes.length < 3) {
            return false;
        }
        if (bytes[0] == 'G'
                && bytes[1] == 'I'
                && bytes[2] == 'F') {
            return true;
        }
        return false;
    }

}
