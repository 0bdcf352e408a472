/*
 * Builds the reader screen as a full-screen read view with the menu view stacked above it, and
 * keeps the catalog view that the activity places in a drawer. After construction, initReader must
 * be called to hand over the book, the reader service and the activity listener. It also registers
 * three adapters: service to catalog state, catalog pulling data from the service, and catalog
 * clicks back to the service and drawer. Menu actions arriving through ISettingView are forwarded
 * to the service. Until a service is set, queries return 0, false or null and commands do nothing.
 */
package com.melnetro.android.reader.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.app.urls.CommentPageUrls;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.reader.PageTurningMode;
import com.melnetro.android.reader.activity.ReaderSettingActivity;
import com.melnetro.android.reader.api.GLES20ReadView;
import com.melnetro.android.reader.api.ICatalogBusiness;
import com.melnetro.android.reader.api.IReaderService;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.api.ReaderView;
import com.melnetro.android.reader.business.IReadActivityNotifyListener;
import com.melnetro.android.reader.business.util.BookContentUtils;
import com.melnetro.android.reader.business.view.CatalogView;
import com.melnetro.android.reader.business.view.CatalogViewClickListener;
import com.melnetro.android.reader.business.view.IBookCatalogModel;
import com.melnetro.android.reader.business.view.ICatalogViewEvent;
import com.melnetro.android.reader.business.view.ICatalogViewService;
import com.melnetro.android.reader.business.view.IDrawerPage;
import com.melnetro.android.reader.business.view.ISettingService;
import com.melnetro.android.reader.business.view.ISettingView;
import com.melnetro.android.reader.business.view.SettingView;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.CatalogBookData;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.reader.model.CatalogViewDownloadInfo;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.utils.HttpUtils;

import java.util.List;

/**
 * 阅读器的界面：阅读视图（支持 OpenGL ES 2.0 时用 GLES20ReadView，否则用 Canvas 的 ReaderView）、
 * 其上的菜单（SettingView），以及抽屉中的目录（CatalogView）。菜单的操作（ISettingView）在这里交给阅读服务。
 */
public class ReaderLayout extends RelativeLayout implements ISettingView {

    /**
     * The activity provides the window flags, string resources and startActivity calls used below.
     */
    private final Activity mActivity;

    private final CatalogView mCatalogView;

    private final SettingView mSettingView;

    private final IReaderView mReaderView;

    /**
     * Null until initReader runs; every forwarding method below checks it.
     */
    private IReaderService mReaderService;

    /**
     * Set in initReader and can later be replaced through
     * mCatalogBusiness.setReadActivityNotifyListener; opening and closing the drawer go through
     * it.
     */
    private IReadActivityNotifyListener mNotifyListener;

    /**
     * Optional; when set, it decides isEmptyCatalog and handles retry clicks in the catalog.
     */
    private ICatalogViewEvent mCatalogViewEvent;

    /**
     * The book passed to initReader, used while no service is set.
     */
    private BookInfo mBookInfo;

    public ReaderLayout(Activity activity) {
        super(activity);
        mActivity = activity;
        mCatalogView = new CatalogView(activity);

        View readView;
        // The GL view gets the saved page-turn mode right away; the Canvas view is created without
        // one.
        if (supportsOpenGLES20(activity)) {
            GLES20ReadView glReadView = new GLES20ReadView(activity);
            glReadView.setPageTurningMode(PageTurningMode.getPageTurningMode(
                    ReaderSettings.getInstance(activity).getPageTurnMode()));
            readView = glReadView;
        } else {
            readView = new ReaderView(activity);
        }
        // The cast relies on both view classes implementing IReaderView.
        mReaderView = (IReaderView) readView;
        // Added before the menu view, so the menu is drawn above the pages in this RelativeLayout.
        addView(readView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mSettingView = new SettingView(activity);
        addView(mSettingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static boolean supportsOpenGLES20(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am != null ? am.getDeviceConfigurationInfo() : null;
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in the
        // lower 16, so 0x20000 is 2.0 and a 3.0 device (0x30000) also passes. A missing
        // ActivityManager or configuration counts as no support.
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    public IReaderView getIReaderView() {
        return mReaderView;
    }

    /**
     * The next two getters return this same CatalogView, each under a different interface.
     */
    public View getCatalogView() {
        return mCatalogView;
    }

    public IDrawerPage getCatalogDrawerPage() {
        return mCatalogView;
    }

    public ICatalogViewService getCatalogViewService() {
        return mCatalogView;
    }

    public ISettingService getSettingView() {
        return mSettingView;
    }

    public boolean getSettingViewShown() {
        return mSettingView.isShown();
    }

    public void initReader(BookInfo bookInfo, IReaderService readerService, IReadActivityNotifyListener notifyListener) {
        mBookInfo = bookInfo;
        mReaderService = readerService;
        mNotifyListener = notifyListener;
        // The service receives the menu view and the catalog adapter before the listeners are
        // registered on the views.
        readerService.setSettingService(mSettingView);
        readerService.setCatalogBusiness(mCatalogBusiness);
        mSettingView.addSettingListener(this);
        mSettingView.setTitleData(bookInfo);
        mCatalogView.addCatalogModelEvent(mCatalogModel);
        mCatalogView.addCatalogViewClickListener(mCatalogClickListener);
    }

    public void onReaderInitialized() {
        // initReader must have run first, because mBookInfo is read here.
        mCatalogView.setNetBook(!BookContentUtils.isLocalBook(mBookInfo.getBookSource()));
        mCatalogView.setComponentSkin();
        mCatalogView.showLoading();
    }

    public void setCatalogViewEvent(ICatalogViewEvent catalogViewEvent) {
        mCatalogViewEvent = catalogViewEvent;
    }

    public void onEntryLoadCompleted() {
        mCatalogView.notifyCatalogListChanged();
    }

    /**
     * 返回键先关闭菜单；菜单键开关菜单。
     *
     * @return 是否已处理
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSettingView.isShown()) {
                mSettingView.closeSettingView();
                return true;
            }
            // Back is left to the activity when the menu is closed.
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mSettingView.canClickMenu()) {
                mSettingView.switchSettingView();
            }
            // The menu key is always consumed, even when the menu may not be toggled right now.
            return true;
        }
        return false;
    }

    public boolean isLoading() {
        return mReaderService != null && mReaderService.isLoading();
    }

    public boolean isMenuShowing() {
        return mSettingView.isShown();
    }

    public boolean isPopupShowing() {
        return mNotifyListener != null && mNotifyListener.isDrawerOpen();
    }

    /**
     * 锁屏时临时转成竖屏，亮屏后重画当前页。
     */
    public void onScreenOn() {
        mReaderView.onRefreshView();
    }

    public void onScreenOff() {
        if (mSettingView.isShown()) {
            mSettingView.closeSettingView();
        }
    }

    @Override
    public void onDestroy() {
        // Tears down both child views; the catalog view can also be destroyed from the service
        // side through mCatalogBusiness.onDestroy.
        mSettingView.onDestroy();
        mCatalogView.onDestroy();
    }

    /**
     * Callbacks from the reader service to the catalog. Most map to showLoading or
     * notifyCatalogListChanged. downloadBook instead updates the download view, and
     * setReadActivityNotifyListener swaps the listener used for the drawer.
     */
    private final ICatalogBusiness mCatalogBusiness = new ICatalogBusiness() {
        @Override
        public void downloadBook(CatalogViewDownloadInfo downloadInfo) {
            mCatalogView.updateDownloadView(downloadInfo);
        }

        @Override
        public void onCreate() {
            mCatalogView.showLoading();
        }

        @Override
        public void onLoadingCatalog() {
            mCatalogView.showLoading();
        }

        @Override
        public void onDestroy() {
            mCatalogView.onDestroy();
        }

        @Override
        public void onEntryLoadCompleted() {
            mCatalogView.notifyCatalogListChanged();
        }

        @Override
        public void setReadActivityNotifyListener(IReadActivityNotifyListener listener) {
            mNotifyListener = listener;
        }

        @Override
        public void onLoadingCatalogStatusChanged(boolean isLoading) {
            // true shows the loading state; false refreshes the list from the model.
            if (isLoading) {
                mCatalogView.showLoading();
            } else {
                mCatalogView.notifyCatalogListChanged();
            }
        }

        @Override
        public void onCatalogListChanged() {
            mCatalogView.notifyCatalogListChanged();
        }

        @Override
        public void onStartGenerateChapters() {
            mCatalogView.showLoading();
        }

        @Override
        public void onCompleteGenerateChapters(boolean isNeedRedraw, int curentChapterIndex) {
            mCatalogView.notifyCatalogListChanged();
            // The list is refreshed either way, and the page is redrawn only when the service asks
            // for it.
            if (isNeedRedraw) {
                mReaderView.onRefreshView();
            }
        }

        @Override
        public void loadDownloadBtnStatus(String bookCid) {
            mCatalogView.notifyCatalogListChanged();
        }
    };

    /**
     * Data source that the catalog view pulls from. With no service set it answers with null, 0 or
     * false, except getCatalogViewData, which falls back to the stored book.
     */
    private final IBookCatalogModel mCatalogModel = new IBookCatalogModel() {
        @Override
        public List<CatalogInfo> getCatalogList() {
            return mReaderService != null ? mReaderService.getCatalogList() : null;
        }

        @Override
        public CatalogBookData getCatalogViewData() {
            BookInfo bookInfo = mReaderService != null ? mReaderService.getBookInfo() : mBookInfo;
            if (bookInfo == null) {
                return null;
            }
            // A new object is built on every call, so changes made to it do not reach the book
            // info.
            CatalogBookData data = new CatalogBookData();
            data.setBookId(bookInfo.getBookId());
            data.setBookName(bookInfo.getBookName());
            data.setBookSource(bookInfo.getBookSource());
            data.setFormat(bookInfo.getBookFormat());
            data.setTopClass(bookInfo.getBookTopClass());
            return data;
        }

        @Override
        public int getCurrentCatalogIndex() {
            return mReaderService != null ? mReaderService.getCurrentCatalogIndex() : 0;
        }

        @Override
        public boolean isLoadingCatalogData() {
            return mReaderService != null && mReaderService.isLoadingCatalogData();
        }

        @Override
        public boolean isEmptyCatalog() {
            // A catalog view event, when set, overrides the list check; otherwise a null list
            // counts as empty, just like a list with no entries.
            if (mCatalogViewEvent != null) {
                return mCatalogViewEvent.isEmptyCatalog();
            }
            List<CatalogInfo> list = getCatalogList();
            return list == null || list.isEmpty();
        }
    };

    /**
     * Handles user actions inside the catalog view.
     */
    private final CatalogViewClickListener mCatalogClickListener = new CatalogViewClickListener() {
        @Override
        public void onCatalogItemClick(int catalogIndex) {
            if (mReaderService != null) {
                mReaderService.jumpSpecifiedCatalogIndex(catalogIndex);
            }
            // The drawer is closed even when no service is set and no jump took place.
            closeDrawer();
        }

        @Override
        public void closeDrawer() {
            if (mNotifyListener != null) {
                mNotifyListener.closeDrawer();
            }
        }

        @Override
        public void showCatalogView() {
            openCatalogView();
        }

        @Override
        public void onRetryClicked() {
            // Retry does nothing without a catalog view event; with one, loading is shown before
            // the retry is requested.
            if (mCatalogViewEvent != null) {
                mCatalogView.showLoading();
                mCatalogViewEvent.onNetworkRetry();
            }
        }

        @Override
        public void downloadBook(CatalogViewDownloadInfo downloadInfo) {
            // Goes through mCatalogBusiness, which only updates the catalog's download view.
            mCatalogBusiness.downloadBook(downloadInfo);
        }

        @Override
        public void loadDownloadBtnStatus() {
            // The catalog shows no download button state here; reloading the list from here would
            // loop, since showing the list calls this.
        }

        @Override
        public void setComponentSkin() {
            mCatalogView.setComponentSkin();
        }
    };

    // ISettingView：菜单的操作

    @Override
    public void changeNightMode() {
        // The service switches mode first, so the menu and the catalog pick up the new mode when
        // they restyle.
        if (mReaderService != null) {
            mReaderService.changeNightMode();
        }
        mSettingView.updateView();
        mCatalogView.setComponentSkin();
    }

    @Override
    public void changePageTurningMode(int type) {
        // The choice is always saved, but it is applied to the visible view only when that view is
        // the GL view.
        ReaderSettings.getInstance(mActivity).setPageTuringMode(type);
        if (mReaderView instanceof GLES20ReadView) {
            ((GLES20ReadView) mReaderView).setPageTurningMode(PageTurningMode.getPageTurningMode(type));
        }
    }

    /**
     * 用系统的分享面板分享当前章节的分享页地址。
     */
    @Override
    public void doShare(@NonNull BookInfo bookInfo) {
        // The current catalog index becomes the chapter part of the share address as a string, for
        // example 12 gives "12"; without a service it is 0.
        String url = CommentPageUrls.getShareUrl(bookInfo.getBookId(), String.valueOf(getCurrentCatalogIndex()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the localized share_text, a space, then the address; a null chooser
        // title leaves the title to the system.
        intent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.share_text) + " " + url);
        mActivity.startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void closeSettingView() {
        mSettingView.closeSettingView();
    }

    @Override
    public void changeFontSize(int fontSizePx) {
        if (mReaderService != null) {
            mReaderService.changeFontSize(fontSizePx);
        }
    }

    @Override
    public void changeSpaceStyle(int spacePx) {
        if (mReaderService != null) {
            mReaderService.changSpaceStyle(spacePx);
        }
    }

    @Override
    public void changeFont(String filePath, String type) {
        if (mReaderService != null) {
            mReaderService.changeFontFamily(filePath, type);
        }
    }

    @Override
    public void changeTheme(ThemeInfo themeInfo) {
        if (mReaderService != null) {
            mReaderService.changeTheme(themeInfo);
        }
        mCatalogView.setComponentSkin();
    }

    @Override
    public void openCatalogView() {
        if (mNotifyListener != null) {
            mNotifyListener.openDrawer();
        }
    }

    @Override
    public void openMoreSettings() {
        mActivity.startActivity(new Intent(mActivity, ReaderSettingActivity.class));
    }

    @Override
    public void changeBrightness(int progress) {
        if (mReaderService != null) {
            mReaderService.changeBrightness(mActivity, progress);
        }
    }

    @Override
    public void toggerMenu(@NonNull BookInfo bookInfo) {
        // The title data is refreshed before toggling, so a menu that opens shows the given book.
        mSettingView.setTitleData(bookInfo);
        mSettingView.switchSettingView();
    }

    /**
     * 菜单显示时露出状态栏，隐藏时全屏。
     */
    @Override
    public void onMenuTopShowStateChanged(boolean menuStatus) {
        // The status bar is shown only when menuStatus is true and the menu view is actually
        // shown; any other case returns to full screen.
        if (menuStatus && mSettingView.isShown()) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 书籍详情页（网页）。
     */
    @Override
    public void openBookCoverPage(@NonNull BookInfo bookInfo) {
        openWebPage("bookDetail", bookInfo);
    }

    /**
     * 书籍评论页（网页）。
     */
    @Override
    public void openAddCommentPage(@NonNull BookInfo bookInfo) {
        openWebPage("bookComment", bookInfo);
    }

    private void openWebPage(String webUrlKey, BookInfo bookInfo) {
        // The key selects an address from EnvManager, and the book id is appended as the bookId
        // parameter before the in-app browser opens it.
        String url = EnvManager.getInstance().getWebUrl(webUrlKey);
        BrowserActivity.startBrowser(mActivity, HttpUtils.addParam(url, "bookId", bookInfo.getBookId()));
    }

    @Override
    public void closeCurrentActivity() {
        mActivity.finish();
    }

    @Override
    public BookInfo getBookInfo() {
        // Falls back to the book passed to initReader while no service is set.
        return mReaderService != null ? mReaderService.getBookInfo() : mBookInfo;
    }

    /**
     * This method and the progress methods below return null or 0 when no service is set, so a
     * menu slider used before initReader shows no chapter name and jumps nowhere.
     */
    @Override
    public String getChapterNameByPercent(float progress) {
        return mReaderService != null ? mReaderService.getChapterNameByPercent(progress) : null;
    }

    @Override
    public int getChapterIndexByViewPercent(float progress) {
        return mReaderService != null ? mReaderService.getChapterIndexByViewPercent(progress) : 0;
    }

    @Override
    public float getChapterPercentByViewPercent(float viewPercent) {
        return mReaderService != null ? mReaderService.getChapterPercentByViewPercent(viewPercent) : 0;
    }

    @Override
    public boolean isJumpChapterEnable() {
        return mReaderService != null && mReaderService.isJumpChapterEnable();
    }

    @Override
    public int jumpSpecifiedChapterPercent(float chapterPercent) {
        return mReaderService != null ? mReaderService.jumpSpecifiedChapterPercent(chapterPercent) : 0;
    }

    @Override
    public void jumpSpecifiedCatalogIndex(int catalogIndex) {
        if (mReaderService != null) {
            mReaderService.jumpSpecifiedCatalogIndex(catalogIndex);
        }
    }

    @Override
    public void jumpNextChapter() {
        if (mReaderService != null) {
            mReaderService.jumpNextChapter();
        }
    }

    @Override
    public void jumpPreChapter() {
        if (mReaderService != null) {
            // The menu's previous-chapter action maps to the service's jumpPreviousChapter.
            mReaderService.jumpPreviousChapter();
        }
    }

    @Override
    public float getReadPercent() {
        return mReaderService != null ? mReaderService.getProgressBarReadPercent() : 0;
    }

    @Override
    public int getCurrentCatalogIndex() {
        // The same index that the catalog model reports, so the menu and the catalog agree on the
        // current entry.
        return mReaderService != null ? mReaderService.getCurrentCatalogIndex() : 0;
    }
}
