/*
 * Callbacks the reader uses to reach its hosting screen: drawer control, context, entry-load
 * completion, background, finishing, toasts, the settings service, and updating or downloading
 * book data.
 */
package com.melnetro.android.reader.business;

import android.content.Context;

import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.reader.business.view.ISettingService;
import com.melnetro.android.reader.model.BookInfo;

public interface IReadActivityNotifyListener {

    boolean isDrawerOpen();

    void closeDrawer();

    void openDrawer();

    Context getContext();

    void onEntryLoadCompleted();

    void addBackground();

    void finish();

    void showToast(String toast);

    ISettingService getSettingService();

    void updateBookInfo(BookInfo bookInfo, PayBookInfo payBookInfo);

    void downloadEpubBookInfo(BookInfo bookInfo, boolean fileDownload, boolean cacheDownloadUrlRequest);
}
