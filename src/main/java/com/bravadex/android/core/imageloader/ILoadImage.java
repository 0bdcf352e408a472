package com.bravadex.android.core.imageloader;

import android.graphics.BitmapFactory;

import java.util.Map;

/**
 * 带请求头和缩放要求的图片加载请求，可代替url字符串交给ImageLoader
 */
public interface ILoadImage {

    /**
     * 图片地址（网络地址或本地文件路径）
     */
    String getUrl();

    /**
     * 网络请求附加的请求头，可为null
     */
    Map<String, String> getHeader();

    /**
     * 根据图片原始尺寸（opts.outWidth/outHeight）返回解码的inSampleSize，小于1时按1处理
     */
    int getSampleSize(BitmapFactory.Options opts);
}
