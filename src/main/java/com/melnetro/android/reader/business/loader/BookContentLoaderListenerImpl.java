/*
 * Passes first-chapter load callbacks on to the reader service and the activity listener. Each
 * reader call is skipped once the service reports it has been destroyed. Both the end path and the
 * failure path report entry completion; the failure path first draws the content-failure page.
 */
package com.melnetro.android.reader.business.loader;

import com.melnetro.android.reader.api.IReaderService;
import com.melnetro.android.reader.business.IReadActivityNotifyListener;
import com.melnetro.android.reader.business.OnBookContentLoaderListener;
import com.melnetro.android.reader.render.DrawType;

/**
 * 首章内容加载的结果交给阅读器：内容就绪后加载当前页，结束后通知界面入口加载完成；失败时画内容加载失败页。
 */
public class BookContentLoaderListenerImpl implements OnBookContentLoaderListener {

    private final IReaderService mReaderService;

    /**
     * Set after construction and may still be null, so each use checks it first.
     */
    private IReadActivityNotifyListener mNotifyListener;

    public BookContentLoaderListenerImpl(IReaderService readerService) {
        mReaderService = readerService;
    }

    @Override
    public void setReadActivityNotifyListener(IReadActivityNotifyListener l) {
        mNotifyListener = l;
    }

    @Override
    public void loadBookContentInfoCompleted() {
        if (!mReaderService.hasDestroy()) {
            mReaderService.loadCurrentPage();
        }
    }

    @Override
    public void onLoadEnd() {
        if (mNotifyListener != null && !mReaderService.hasDestroy()) {
            mNotifyListener.onEntryLoadCompleted();
        }
    }

    @Override
    public void onLoadFailed() {
        if (mReaderService.hasDestroy()) {
            return;
        }
        // The failure page is drawn first, then completion is reported just as on the normal end
        // path.
        mReaderService.drawSpecialPage(DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE);
        if (mNotifyListener != null) {
            mNotifyListener.onEntryLoadCompleted();
        }
    }

    @Override
    public void showToast(String msg) {
        // Toasts are still forwarded after the reader is destroyed; only a missing listener drops
        // them.
        if (mNotifyListener != null) {
            mNotifyListener.showToast(msg);
        }
    }
}
