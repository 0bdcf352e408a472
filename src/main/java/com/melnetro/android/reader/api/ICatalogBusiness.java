package com.melnetro.android.reader.api;

import com.melnetro.android.reader.business.IReadActivityNotifyListener;
import com.melnetro.android.reader.model.CatalogViewDownloadInfo;

/**
 * Callbacks the reader invokes on the catalog side across its lifecycle, catalog loading and
 * chapter generation; an implementation is installed through IReaderService.setCatalogBusiness.
 */
public interface ICatalogBusiness {

    /**
     * 下载书籍
     * @param downloadInfo
     */
    void downloadBook(CatalogViewDownloadInfo downloadInfo);

    /**
     * oncreate 的时候
     */
    void onCreate();

    /**
     * loading & reload catalog 的时候
     */
    public void onLoadingCatalog();


    /**
     * ondestroy
     */
    void onDestroy();

    /**
     * catalog 加载完成
     */
    void onEntryLoadCompleted();


    /**
     * 设置readerFragment的listener
     * @param listener
     */
    void setReadActivityNotifyListener(IReadActivityNotifyListener listener);

    /**
     * 更新 是否正在加载 catalog的状态
     * @param isLoading
     */
    void onLoadingCatalogStatusChanged(boolean isLoading);

    /**
     * get catalog list end
     */
    void onCatalogListChanged();

    /**
     * start 生成chapter
     */
    void onStartGenerateChapters();

    /**
     * onCompleteGenerate chapters
     * @param isNeedRedraw 是否需要redraw
     * @param curentChapterIndex 当前的chapter的index
     */
    void onCompleteGenerateChapters(boolean isNeedRedraw, int curentChapterIndex);


    /**
     * 加载下载按钮的状态
     * @param bookCid
     */
    void loadDownloadBtnStatus(String bookCid);
}
