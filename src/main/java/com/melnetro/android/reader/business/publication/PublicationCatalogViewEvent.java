/*
 * Catalog-page hooks for publications. Retry asks the activity listener to download the reader's
 * current book again, and the catalog counts as empty based on the reader's own catalog list.
 */
package com.melnetro.android.reader.business.publication;

import android.app.Activity;

import com.melnetro.android.reader.api.IReaderService;
import com.melnetro.android.reader.business.IReadActivityNotifyListener;
import com.melnetro.android.reader.business.view.ICatalogViewEvent;

import java.util.List;

/**
 * 出版物目录页的事件：重试时重新下载书籍；目录是否为空以阅读器中的目录为准。
 */
public class PublicationCatalogViewEvent implements ICatalogViewEvent {

    private final Activity mActivity;

    private final IReadActivityNotifyListener mNotifyListener;

    private final IReaderService mReaderService;

    public PublicationCatalogViewEvent(Activity activity, IReadActivityNotifyListener notifyListener,
                                       IReaderService readerService) {
        mActivity = activity;
        mNotifyListener = notifyListener;
        mReaderService = readerService;
    }

    @Override
    public void onNetworkRetry() {
        // No retry once the activity is finishing or the reader has been destroyed.
        if (mActivity.isFinishing() || mReaderService.hasDestroy()) {
            return;
        }
        mNotifyListener.downloadEpubBookInfo(mReaderService.getBookInfo(), false, false);
    }

    @Override
    public boolean isEmptyCatalog() {
        List<?> catalogList = mReaderService.getCatalogList();
        // A null list counts as empty, as does a list with no items.
        return catalogList == null || catalogList.isEmpty();
    }
}
