/*
 * Host callbacks the catalog view uses to report item clicks and retry or download taps, close the
 * drawer and request download-button state.
 */
package com.melnetro.android.reader.business.view;

import com.melnetro.android.reader.model.CatalogViewDownloadInfo;

public interface CatalogViewClickListener {

    void onCatalogItemClick(int catalogIndex);

    void closeDrawer();

    void showCatalogView();

    void onRetryClicked();

    void downloadBook(CatalogViewDownloadInfo downloadInfo);

    void loadDownloadBtnStatus();

    void setComponentSkin();

}
