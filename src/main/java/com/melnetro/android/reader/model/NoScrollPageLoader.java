/*
 * Drives page-by-page (non-scrolling) reading by keeping two page bitmaps and drawing the current
 * or neighbouring page into one of them. Page turns check the current chapter's page bounds. A
 * turn either moves the page index and calls loadPage, or asks the model to jump a chapter, or
 * reports a book or catalog boundary. loadPage does several things in order: it picks the target
 * bitmap, composes the chapter through SDKWrapper when needed and sets the page index. It then
 * queues the actual SDK render on the reader view, or draws a special page, and finally notifies
 * the view according to the load direction. Shared state is the model's flags and the SDK data
 * object captured in the constructor, which supplies the book handle, bookmark and chapter index.
 */
package com.melnetro.android.reader.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selnovel.android.sdk.DataObject;
import com.melnetro.android.AppConfig;
import com.melnetro.android.reader.ReaderDirection;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.cache.ReadBitmapCacheManager;
import com.melnetro.android.reader.core.athena.SDKEnginer;
import com.melnetro.android.reader.core.athena.SDKWrapper;
import com.melnetro.android.reader.core.model.SDKDataObject;
import com.melnetro.android.reader.exception.ComposeException;
import com.melnetro.android.reader.exception.EmptyChapterException;
import com.melnetro.android.reader.render.DrawType;
import com.melnetro.android.reader.render.IReaderRender;
import com.melnetro.android.reader.render.RenderData;
import com.melnetro.android.reader.util.CycleLinkedList;
import com.melnetro.android.reader.view.IReaderView;
import com.melnetro.android.utils.LogUtils;

import java.util.List;

/**
 * 翻页控制器，管理Bitmap对象的创建和回收；并根据drawType的类型来刷新不同的页面
 */
public class NoScrollPageLoader implements IPageLoader {

    private static final String TAG = "NoScrollPageLoader";

    // resource
    private Context mContext;

    private IReaderModel mReaderModel;

    /**
     * Bitmap the last loadPage drew, or scheduled drawing, into. It is either the ring's current
     * bitmap or its next one, and getCurrentLoadBitmap returns it.
     */
    private Bitmap mLoadBitmap;

    /**
     * Created with argument 2, matching the two bitmaps initBitmap takes from the cache. The
     * current element is the shown page and the neighbour receives the next or previous page.
     */
    private CycleLinkedList<Bitmap> bitmaps = new CycleLinkedList<Bitmap>(2);

    /**
     * Set to true only when a page turn crosses into another chapter. Outside code reads it
     * through isPageTurning.
     */
    private boolean isPageTurning;

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Taken once from the model, so the book handle and chapter index read later always come from
     * this same object.
     */
    private final SDKDataObject mSDKDataObject;

    /**
     * The model must already return its SDK data object here, because the field is final and is
     * filled only in this constructor.
     */
    public NoScrollPageLoader(Context context, IReaderModel readerModel) {
        this.mContext = context;
        this.mReaderModel = readerModel;
        mSDKDataObject = readerModel.getSDKDataObject();
    }

    /**
     * query the bitmaps to create & preLoader the BITMAP property
     */
    @Override
    public void initBitmap() {
        // Bitmap size comes from the reader settings, so settings must be ready before this is
        // called, including through reCreateBitmap.
        int width = mReaderModel.getReaderSetting().getBitmapWidth();
        int height = mReaderModel.getReaderSetting().getBitmapHeight();
        List<Bitmap> list = null;
        try {
            list = ReadBitmapCacheManager.getInstance().getNoScrollBitmapList(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            if (bitmaps != null) {
                bitmaps.clear();
            }
            System.gc();
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        }
        if (list != null) {
            // Erases exactly the first two list entries before they enter the ring, so each starts
            // with the theme background instead of old page content.
            for (int i = 0; i < 2; i++) {
                Bitmap bitmap = list.get(i);
                eraseBitmap(bitmap);
            }
            // Clearing before addAll makes a repeated init replace the bitmaps rather than append
            // to them.
            bitmaps.clear();
            bitmaps.addAll(list);
        }
    }

    @Override
    public synchronized void eraseBitmap(Bitmap bitmap) {
        // Synchronized on the loader, so an erase from the queued render runnable and one from
        // initBitmap run one at a time. The theme colour is resolved on every call, so a theme
        // change affects the next erase without rebuilding anything.
        ThemeInfo themeInfo = ReaderSettings.getInstance(mContext).getTheme();
        int bgColor = mContext.getResources().getColor(themeInfo.getBgColor());
        // Null or recycled bitmaps are skipped silently, because painting a recycled bitmap would
        // throw.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.eraseColor(bgColor);
            // 绘制背景
            mReaderModel.getReaderRender().getBitmapWithBackground(bitmap);
        }
    }

    @Override
    public void recycleBitmap() {
        // Only empties the ring; reCreateBitmap relies on this before calling initBitmap again.
        bitmaps.clear();
    }

    @Override
    public Bitmap getNextPage() {
        return bitmaps.getNext();
    }

    @Override
    public Bitmap getPreviousPage() {
        return bitmaps.getPrev();
    }

    @Override
    public void setCurrentBitmapToNext(int type) {
        // The type argument is ignored; the ring just advances, so the bitmap that was next
        // becomes the one getCurrentPage returns.
        bitmaps.next();
    }

    @Override
    public Bitmap getCurrentLoadBitmap() {
        return mLoadBitmap;
    }

    /**
     * The direction decides the target bitmap, the page index and the view callback. drawType
     * decides whether SDK content is rendered. isNeedRepaginate forces a compose even when
     * drawType is not DRAW_PAGE_TYPE. A compose failure other than an empty chapter during a page
     * render ends the call early, with no page-load flag and no view callback.
     */
    @Override
    public void loadPage(final ReaderDirection chapterDirection, DrawType drawType, boolean isNeedRepaginate) {
        // When the model reports a specified chapter, the visible bitmap is drawn over. Otherwise
        // the ring's next bitmap is prepared so it can be shown by advancing the ring.
        if (mReaderModel.isSpecifiedChapter(chapterDirection)) {
            mLoadBitmap = bitmaps.getCurrent();
        } else {
            // Falls back to null when the ring has no next elements, for example after
            // recycleBitmap or a failed initBitmap.
            mLoadBitmap = bitmaps.nextBitmaps() != null && !bitmaps.nextBitmaps().isEmpty()
                    ? bitmaps.nextBitmaps().get(0)
                    : null;
        }

        // 是否需要渲染page，只当有内容的时候才需要渲染
        boolean needRenderPage = (drawType == DrawType.DRAW_PAGE_TYPE);

        // paginate if needed
        if (isNeedRepaginate || needRenderPage) {
            try {
                // compose and adjust the chapter and current page index.
                BookInfo bookInfo = mReaderModel.getBookInfo();
                SDKWrapper.composeChapter(bookInfo, mSDKDataObject, isNeedRepaginate);
                // Runs only after a successful compose, so the model adjusts the page index
                // against freshly composed chapter data.
                mReaderModel.dealLocalPageIndexWithURI(isNeedRepaginate);
                if (needRenderPage) {
                    setCurrentPageIndex(chapterDirection);
                }
            } catch (ComposeException e) {
                if (DEBUG) {
                    LogUtils.d(TAG, "compose exception:message=" + e.getMessage());
                }
                // When no page render was requested, a compose failure is only logged and loading
                // continues with the original drawType.
                if (needRenderPage) {
                    if (e instanceof EmptyChapterException) {
                        // 空章节改为绘制空章节页
                        drawType = DrawType.DRAW_EMPTY_CHAPTER;
                        // Clearing needRenderPage sends this load down the drawSpecialPage branch
                        // with DRAW_EMPTY_CHAPTER, instead of rendering SDK content.
                        needRenderPage = false;
                    } else {
                        mReaderModel.handleComposeException(chapterDirection);
                        return;
                    }
                }
            }
        }
        // 是否页面加载完成，供外部监听页面加载状态
        mReaderModel.setHasPageLoad(true);
        // 当前页才调用这个细分类型的回调，用于预加载章节不回调
        if (needRenderPage) {
            // Chapter and page index are read after composing and after setCurrentPageIndex, so
            // the render uses the adjusted position.
            ChapterInfo currentChapterInfo = mReaderModel.getBookInfo().getCurChapter();
            final int chapterIndex = currentChapterInfo.getChapterIndex();
            final int pageIndex = currentChapterInfo.getPageIndex();
            // for local chapter name
            dealLocalFileChapterName(chapterIndex, pageIndex, currentChapterInfo);
            mReaderModel.updateProgress();
            String chapterName = currentChapterInfo.getName();
            // An empty chapter name falls back to the book name, so the decorator always gets a
            // title when book info exists.
            if (TextUtils.isEmpty(chapterName)) {
                BookInfo bookInfo = mReaderModel.getBookInfo();
                if (bookInfo != null) {
                    chapterName = bookInfo.getBookName();
                }
            }

            // 只简单表示Chapter页面的几种繁华
            RenderData renderData = mReaderModel.getRenderData();
            renderData.setName(chapterName);
            renderData.setDrawType(drawType);

            // Copied into finals because the runnable runs later, when mLoadBitmap and the model's
            // enter flag may already belong to another load.
            final Bitmap currentLoadBitmap = mLoadBitmap;
            final boolean currentIsEnter = mReaderModel.isEnter();

            // 打开另一本书, 也需要把 bookHandle 提前保存, 避免获取资源时 bookHandle 变成另一本书
            final long bookHandle = mSDKDataObject.getBookHandle();
            // The inner background colour for this chapter is stored in the settings before the
            // render is queued. Special pages reset it to 0 below.
            final int sdkInnerBgColor = SDKEnginer.getInstance().getSdkInnerBgColor(bookHandle,
                    mReaderModel.getBookInfo(), chapterIndex);
            mReaderModel.getReaderSetting().setSDKInnerBgColor(sdkInnerBgColor);

            final IReaderRender readerRender = mReaderModel.getReaderRender();
            // The runnable draws from a clone, so later changes to the shared RenderData do not
            // alter a page that is already queued.
            final RenderData renderDataClone = readerRender.prepareAndGetCloneRenderData(renderData);

            final IReaderView readerView = mReaderModel.getReaderView();
            if (readerView != null) {
                readerView.renderPage(new Runnable() {
                    @Override
                    public void run() {
                        // Skips all drawing if the activity is gone by the time the view runs the
                        // task.
                        if (mReaderModel.isActivityAlive()) {
                            // The first page after entering is drawn without erasing the bitmap
                            // first. Every later page is erased to the theme background before the
                            // SDK draws on it.
                            if (!currentIsEnter) {
                                eraseBitmap(currentLoadBitmap); // 擦除
                            }
                            // 渲染Bitmap
                            SDKWrapper.renderView(bookHandle, chapterIndex, pageIndex, currentLoadBitmap);
                            // 首先处理Bitmap需要渲染的内容
                            mReaderModel.getReaderRender().drawDecoratorView(currentLoadBitmap, renderDataClone);
                            LogUtils.d(TAG, "loadPage mloadBitmap:" + currentLoadBitmap);
                        }
                    }
                });
            }
            // 预处理完不是Entry，否则主视图再用到会有问题
            mReaderModel.setEnter(false);
        } else {
            mReaderModel.getReaderSetting().setSDKInnerBgColor(0); // 非渲染SDK内容时用默认背景色

            // 不需要渲染的内容直接处理
            mReaderModel.drawSpecialPage(drawType, mLoadBitmap, mReaderModel.getBookInfo().getCurChapter(),
                    chapterDirection);
        }
        // 只有当需要真正渲染Page的时候才需要去下载Epub Images，否则会出现Renderer一致反向Download数据
        // 这个不能放开，不需要真正渲染page时不需要触发下载图片
        if ((isNeedRepaginate || needRenderPage) && !mReaderModel.getBookInfo().isLocalBook()) {
            // 下载章节图片
            mReaderModel.dealEpubImagesDownload();
        }
        // Prepare页面完成之后触发View状态变更
        notifyReaderView(chapterDirection);
    }

    /**
     * 设置当前Render的页面索引，如果是渲染上一章需要调整为末位页
     *
     * @param chapterDirection
     */
    private void setCurrentPageIndex(ReaderDirection chapterDirection) {
        // A null direction, or any direction other than these two, leaves the page index as the
        // caller set it. For example, loadNextPage has already called setPage(index + 1).
        if (null != chapterDirection) {
            if (chapterDirection == ReaderDirection.PREV_CHAPTER) { // 上一章渲染，页码调整为末位
                mReaderModel.setPage(mReaderModel.getBookInfo().getCurChapter().getChapterPageCount() - 1);
            } else if (chapterDirection == ReaderDirection.CURRENT) {
                // 当前阅读
                mReaderModel.setPage(
                        SDKWrapper.getChapterPageByBookmark(mSDKDataObject.getBookHandle(), mSDKDataObject.getBookmark()));
            }
        }
    }


    /**
     * 根据方向动态更新ReaderView状态
     *
     * @param chapterDirection
     */
    private void notifyReaderView(ReaderDirection chapterDirection) {
        // Nothing happens, and loadingChapterContent stays set, when the direction or the reader
        // view is null.
        if (null != chapterDirection) {
            final IReaderView readerView = mReaderModel.getReaderView();
            if (readerView != null) {
                boolean loadingChapterContent = mReaderModel.isLoadingChapterContent();
                if (loadingChapterContent) {
                    // While chapter content is loading, all four page and chapter turn directions
                    // report onChapterDownloadEnd. Any other direction reports
                    // onCurrentChapterDownloadEnd.
                    if (chapterDirection == ReaderDirection.NEXT_PAGE
                            || chapterDirection == ReaderDirection.NEXT_CHAPTER
                            || chapterDirection == ReaderDirection.PREV_CHAPTER
                            || chapterDirection == ReaderDirection.PREV_PAGE
                            ) {
                        // 上下章节 如何
                        readerView.onChapterDownloadEnd();
                    } else {
                        // 当前章节
                        readerView.onCurrentChapterDownloadEnd();
                    }
                } else {
                    if (chapterDirection == ReaderDirection.NEXT_PAGE
                            || chapterDirection == ReaderDirection.NEXT_CHAPTER) {
                        mReaderModel.getReaderView().onNextPageLoaded(false);
                    } else if (chapterDirection == ReaderDirection.PREV_CHAPTER
                            || chapterDirection == ReaderDirection.PREV_PAGE) {
                        mReaderModel.getReaderView().onPreviousPageLoaded(false);
                    } else if (chapterDirection == ReaderDirection.CURRENT
                            || chapterDirection == ReaderDirection.SPECIFIED
                            || chapterDirection == ReaderDirection.SPECIFIED_NEXT
                            || chapterDirection == ReaderDirection.SPECIFIED_PRE) {
                        mReaderModel.getReaderView().onCurrentPageLoaded();
                    }
                }
                // Cleared after every notification, so each download-end state is reported to the
                // view once.
                mReaderModel.setLoadingChapterContent(false);
            }
        }
    }

    /**
     * 处理本地文章章节标题
     *
     * @param chapterIndex
     * @param pageIndex
     * @param currentChapterInfo
     */
    private void dealLocalFileChapterName(int chapterIndex, int pageIndex, ChapterInfo currentChapterInfo) {
        // 兼容本地文件
        if (null != currentChapterInfo &&
                mReaderModel.getBookInfo().isLocalFileBook()) {
            // Only local file books are renamed. The first catalog entry whose chapter index and
            // page index both equal the current position supplies the name, and with no match the
            // name stays unchanged.
            List<CatalogInfo> catalogInfos = mReaderModel.getBookCatalogList();
            if (catalogInfos != null && !catalogInfos.isEmpty()) {
                for (CatalogInfo catalog : catalogInfos) {
                    int catalogChapterIndex = catalog.getChapterIndex();
                    int catalogPageIndex = catalog.getPageIndex();
                    if (chapterIndex == catalogChapterIndex && pageIndex == catalogPageIndex) {
                        currentChapterInfo.setName(catalog.getChapterName());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean hasNextPage() {
        // Checks bounds inside the current chapter. With page index 4 and a page count of 5, 5 < 5
        // is false, so the turn goes to the next chapter.
        int pagePos = mReaderModel.getBookInfo().getCurChapter().getPageIndex();
        pagePos++;
        return (pagePos < mReaderModel.getBookInfo().getCurChapter().getChapterPageCount());
    }

    @Override
    public boolean hasPreviousPage() {
        // True for any index of 1 or more. At index 0 the result is -1 >= 0, which is false, so
        // the previous chapter is tried.
        int pagePos = mReaderModel.getBookInfo().getCurChapter().getPageIndex();
        pagePos--;
        return pagePos >= 0;
    }

    @Override
    public void loadScrollPage(int type, boolean isAtTop, DrawType drawType, boolean oldLoad) {
        // no operator here
    }

    @Override
    public void loadPreviousPage() {
        // A turn is allowed only while the catalog is not loading. Otherwise the final branch runs
        // and reports onLoadingCatalog.
        boolean hasContainCatalog = !mReaderModel.isLoadingCatalogData();
        if (hasPreviousPage() && hasContainCatalog) {
            mReaderModel.setPage(mReaderModel.getBookInfo().getCurChapter().getPageIndex() - 1);
            loadPage(ReaderDirection.PREV_PAGE, DrawType.DRAW_PAGE_TYPE, false);
        } else if (mReaderModel.hasPreviousChapter() && hasContainCatalog) {
            setPageTurning(true);
            loadPreviousChapter(1, ReaderDirection.PREV_CHAPTER);
        } else {
            // No page can be shown, so the page-load flag is cleared, invalidation is turned off
            // and the view gets onNextPageLoaded(true). Then either the no-more-page callback or
            // the catalog-loading callback follows.
            mReaderModel.setHasPageLoad(false);
            // loadChapter事件走完不需要回调给Render
            mReaderModel.getReaderView().setNeedInvalidate(false);
            mReaderModel.getReaderView().onNextPageLoaded(true);
            if (mReaderModel.isShowNoMoreToast() && hasContainCatalog) {
                mReaderModel.onNoMorePrePage();
            } else {
                mReaderModel.onLoadingCatalog();
            }
        }
    }

    @Override
    public void loadNextPage() {
        boolean hasContainCatalog = !mReaderModel.isLoadingCatalogData();
        // Inside the chapter, the page index is set first and loadPage then renders it with
        // NEXT_PAGE, without repaginating.
        if (hasNextPage() && hasContainCatalog) {
            mReaderModel.setPage(mReaderModel.getBookInfo().getCurChapter().getPageIndex() + 1);
            loadPage(ReaderDirection.NEXT_PAGE, DrawType.DRAW_PAGE_TYPE, false);
        } else if (mReaderModel.hasNextChapter() && hasContainCatalog) {
            setPageTurning(true);
            // Crossing into the next chapter goes through loadNextChapter, which asks the model to
            // jumpChapter to the SDK's chapter index plus one.
            loadNextChapter(1, ReaderDirection.NEXT_CHAPTER);
        } else {
            mReaderModel.setHasPageLoad(false);
            // loadChapter事件走完不需要回调给Render
            mReaderModel.getReaderView().setNeedInvalidate(false);

            mReaderModel.getReaderView().onNextPageLoaded(true);
            // Reaching the end with the toast enabled sends the reader to the recommend page
            // rather than a no-more-page message.
            if (mReaderModel.isShowNoMoreToast() && hasContainCatalog) {
                mReaderModel.onJumpToRecommendPage();
            } else {
                mReaderModel.onLoadingCatalog();
            }
        }
    }

    @Override
    public void loadNextPage(boolean useProgressToast) {

    }

    @Override
    public void loadPreviousPage(boolean useProgressToast) {

    }

    public boolean isPageTurning() {
        return isPageTurning;
    }

    public void setPageTurning(boolean pageTurning) {
        isPageTurning = pageTurning;
    }

    @Override
    public void loadNextChapter(int pageCount, ReaderDirection direction) {
        if (mReaderModel.hasNextChapter()) {
            // The target index comes from the SDK data object's chapter index, not from BookInfo.
            // isStartLoading is passed as false.
            mReaderModel.jumpChapter(mSDKDataObject.getChapterIndex() + 1, direction, false);
        } else {
            mReaderModel.onJumpToRecommendPage();
        }
    }

    @Override
    public void loadPreviousChapter(int pageCount, ReaderDirection direction) {
        if (mReaderModel.hasPreviousChapter()) {
            // Mirrors loadNextChapter with index minus one. The boundary case reports
            // onNoMorePreChapter instead of the recommend page.
            mReaderModel.jumpChapter(mSDKDataObject.getChapterIndex() - 1, direction, false);
        } else {
            mReaderModel.onNoMorePreChapter();
        }
    }

    @Override
    public boolean isAtBottom(float chapterPercent) {
        // no operator here
        return false;
    }

    @Override
    public boolean isAtTop(float percent) {
        // no operator here
        return false;
    }

    /**
     * 获取翻页渲染器渲染的当前页面
     *
     * @return the current page
     */
    @Override
    public Bitmap getCurrentPage() {
        return bitmaps.getCurrent();
    }

    /**
     * 设置书签位置
     */
    @Override
    public void setBookmark() {
        // Locks the shared SDK data object so the handle check and the bookmark write happen
        // together. It does nothing while the handle is 0, and the in-page offset is always 0.
        synchronized (mSDKDataObject) {
            if (mSDKDataObject.getBookHandle() != 0) {
                mSDKDataObject.setBookmark(SDKWrapper.getBookmarkPosition(mSDKDataObject.getBookHandle(),
                        mReaderModel.getBookInfo().getCurChapter().getChapterIndex(),
                        mReaderModel.getBookInfo().getCurChapter().getPageIndex(), 0));
            }
        }
    }

    @Override
    public void reCreateBitmap() {
        // The ring is emptied first so initBitmap refills it with bitmaps of the current settings
        // size.
        recycleBitmap();
        initBitmap();
    }

    @Override
    public void setSdkScreenSize(int height, int width) {
        // The parameters arrive as height then width, but SDKWrapper.setScreen takes width first,
        // followed by the DPI values from the model's basic data.
        SDKWrapper.setScreen(width, height, mReaderModel.getBasicData().getDpiX(),
                mReaderModel.getBasicData().getDpiY());
    }

    @Override
    public DataObject.AthBookmark getBookmark() {
        // Returns null unless book info, the current chapter and a chapter id exist. The id also
        // must not be empty or the literal text "null". The bookmark is computed fresh with
        // in-page offset 0 and is not stored.
        if (mSDKDataObject != null) {
            BookInfo bookInfo = mReaderModel.getBookInfo();
            if (bookInfo != null) {
                ChapterInfo mCurChapter = bookInfo.getCurChapter();
                if (mCurChapter != null) {
                    String cid = mCurChapter.getCid();
                    if (!TextUtils.isEmpty(cid) && !"null".equals(cid)) {
                        return SDKWrapper.getBookmarkPosition(
                                mSDKDataObject.getBookHandle(), mCurChapter.getChapterIndex(), mCurChapter.getPageIndex(),
                                0);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public ChapterInfo getCurrentChapter() {
        return mReaderModel.getBookInfo().getCurChapter();
    }

}
