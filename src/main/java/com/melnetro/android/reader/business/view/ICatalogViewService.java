package com.melnetro.android.reader.business.view;

import com.melnetro.android.reader.model.CatalogViewDownloadInfo;

/**
 * 目录服务接口
 */
public interface ICatalogViewService {
    /** 目录列表变化监听 */
    void notifyCatalogListChanged();

    /**
     * 设置下载按钮状态
     * @param info 目录下载信息
     */
    void setDownloadButton(CatalogViewDownloadInfo info);

    /**
     * 更新下载按钮的显示效果
     * @param info 目录下载信息
     */
    void updateDownloadView(CatalogViewDownloadInfo info);
}
