package com.bravadex.android.core.imageloader.data;

import java.util.Map;

/**
 * 数据加载接口
 * @param <T> 需要的数据格式 (byte[]、inputStream、bitmap)
 */
public interface DataFetcher<T> {

    /**
     * Returns false for an empty url or null callback; otherwise reports whether the callback
     * accepted the data.
     */
    boolean loadData(String url, Map<String, String> header, DataCallback<T> dataCallback);

    /**
     * 网络加载后数据回调
     * @param <T> 加载后的数据
     */

    interface DataCallback<T> {
        boolean onFinish(T object);
    }
}
