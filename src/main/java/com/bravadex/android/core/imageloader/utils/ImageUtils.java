/*
 * Classifies image dimensions against a fixed 4096-pixel limit.
 */
package com.bravadex.android.core.imageloader.utils;

/**
 * 图片尺寸工具
 */
public final class ImageUtils {

    /**
     * 常见设备的最大纹理尺寸，宽或高达到它的图片无法整张绘制
     */
    private static final int MAX_TEXTURE_SIZE = 4096;

    private ImageUtils() {
    }

    /**
     * 是否大图：宽或高达到最大纹理尺寸
     */
    public static boolean checkIsBigImage(int width, int height) {
        // Inclusive: 4096x10 is big, 4095x4095 is not.
        return width >= MAX_TEXTURE_SIZE || height >= MAX_TEXTURE_SIZE;
    }
}
