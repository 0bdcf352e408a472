/*
 * Passes catalog view events to the reader service and the pay-core business. A retry marks the
 * catalog as loading and asks the business to request it again. The empty check is passed straight
 * through.
 */
package com.melnetro.android.reader.business;

import android.app.Activity;

import com.melnetro.android.bookcontent.controller.PayCoreBusinessListener;
import com.melnetro.android.reader.api.IReaderService;
import com.melnetro.android.reader.business.view.ICatalogViewEvent;

/**
 * 网文目录页的事件：重试时重新请求目录；目录是否为空以目录持有者为准。
 */
public class CatalogViewEventHandler implements ICatalogViewEvent {

    private final Activity mActivity;

    private final PayCoreBusinessListener mPayCoreBusiness;

    private final IReaderService mReaderService;

    public CatalogViewEventHandler(Activity activity, PayCoreBusinessListener payCoreBusiness,
                                   IReaderService readerService) {
        mActivity = activity;
        mPayCoreBusiness = payCoreBusiness;
        mReaderService = readerService;
    }

    @Override
    public void onNetworkRetry() {
        // A retry while the activity is finishing, or after the reader is destroyed, is ignored,
        // so no loading state is set on a reader that is going away.
        if (mActivity.isFinishing() || mReaderService.hasDestroy()) {
            return;
        }
        // The loading flag is set before the request; PayCoreBusiness, for one, clears it when it
        // publishes the catalog.
        mReaderService.setLoadingCatalogData(true);
        mPayCoreBusiness.retryRequestBookCatalog();
    }

    @Override
    public boolean isEmptyCatalog() {
        return mPayCoreBusiness.isEmptyCatalog();
    }
}
