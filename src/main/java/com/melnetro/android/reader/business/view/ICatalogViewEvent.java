package com.melnetro.android.reader.business.view;

/**
 * 目录事件处理
 */
public interface ICatalogViewEvent {
    /** 网络重试 */
    void onNetworkRetry();

    /** 目录列表是否为空 */
    boolean isEmptyCatalog();
}
