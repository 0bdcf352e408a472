/*
 * Drives reading of paid books, using one IPayCoreBaseInterceptor for every catalog lookup,
 * book-info request, download and cache call. getChapterInfo is the main path. It validates the
 * ids and falls back to the first chapter. It then checks book info, and either fetches a missing
 * catalog entry or reads or downloads the chapter content, and may finally trigger caching of the
 * following chapters. downloadCatalog refreshes the catalog on its own, then reloads or caches as
 * needed. Outcomes are written into a PayChapterInfo as a chapter type and message: 1 marks loaded
 * content and negative values mark failures.
 */
package com.melnetro.android.bookcontent.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetro.android.bookcontent.bean.ChapterContentBean;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.bookcontent.controller.PayCoreBusinessListener;
import com.melnetro.android.bookcontent.interceptor.IPayCoreBaseInterceptor;
import com.melnetro.android.bookcontent.interceptor.PayCoreBaseInterceptor;
import com.melnetro.android.bookcontent.util.BookFetchUtils;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.readerlib.R;

/**
 * 付费阅读器核心业务模块实现类
 */
public class PayCoreModel extends CoreModel implements IPayCoreModel {

    /**
     * Created in the constructor. Every lookup, download and cache call in this class goes through
     * it, and setCoreBusiness hands the listener to it.
     */
    IPayCoreBaseInterceptor mCoreBaseInterceptor;

    public PayCoreModel() {
        mCoreBaseInterceptor = new PayCoreBaseInterceptor();
        // Also passes the same instance up to CoreModel, so both classes hold one interceptor.
        setCoreInterceptor(mCoreBaseInterceptor);
    }

    /**
     * 设置内核骨架拦截器
     *
     * @param coreBaseInterceptor 内核骨架拦截器
     */
    @Override
    public void setCoreInterceptor(IPayCoreBaseInterceptor coreBaseInterceptor) {
        super.setCoreInterceptor(coreBaseInterceptor);
    }

    /**
     * 设置内核业务监听器
     *
     * @param coreBusinessListener 内核业务监听器
     */
    @Override
    public void setCoreBusiness(PayCoreBusinessListener coreBusinessListener) {
        mCoreBaseInterceptor.setCoreBusiness(coreBusinessListener);
    }

    @Override
    public void downloadCatalog(String userId, String bookId, String chapterId) {
        // A null result is treated as the current chapter having no entry in the local catalog.
        CatalogInfo curCatalogInfo =
                mCoreBaseInterceptor.getBookCatalogByCid(userId, bookId, chapterId);
        PayBookInfo payBookInfo = mCoreBaseInterceptor.getBookInfo(userId, bookId);
        // needUpdate holds only when book info exists and its update flag is 1 or 2. A null book
        // info never forces a refresh, though a missing catalog entry still does.
        boolean needUpdate = payBookInfo != null
                && (payBookInfo.getNeedUpdateCatalog() == 1
                    || payBookInfo.getNeedUpdateCatalog() == 2);
        PayChapterInfo payChapterInfo = new PayChapterInfo();
        payChapterInfo.setUserId(userId);
        payChapterInfo.setBookId(bookId);
        if (curCatalogInfo == null || needUpdate) {
            boolean downloadSuccess;
            // Mode 2 is used when the chapter has no entry or the flag is 2, otherwise mode 1. For
            // example, an existing entry with flag 1 downloads with 1, and a missing entry with
            // flag 0 downloads with 2. payBookInfo is non-null whenever an entry exists here,
            // because needUpdate required it.
            if (curCatalogInfo == null || payBookInfo.getNeedUpdateCatalog() == 2) {
                downloadSuccess = mCoreBaseInterceptor.downloadCatalog(userId, bookId, 2);
            } else {
                downloadSuccess = mCoreBaseInterceptor.downloadCatalog(userId, bookId, 1);
            }

            if (downloadSuccess) {
                // 当前章节原本没有目录时，用本地章节文件更新章节数据
                if (curCatalogInfo == null) {
                    // readChapterFile's result, which getChapterContent uses as chapter content,
                    // is written back through updateChapterData for the same chapter.
                    String localEncryptFilePath = mCoreBaseInterceptor.readChapterFile(bookId, userId, chapterId);
                    mCoreBaseInterceptor.updateChapterData(bookId, userId, chapterId, localEncryptFilePath);
                } else {
                    // 目录更新成功，请求重新加载当前章节
                    mCoreBaseInterceptor.requestLoadChapter();
                }
                // Caching runs only after a successful download; a failed download skips it
                // entirely.
                boolean shouldCacheNext = BookFetchUtils.adjustCacheChapter(payBookInfo);
                if (shouldCacheNext) {
                    cacheChapter(payChapterInfo, userId, bookId, chapterId);
                }
            }
        } else {
            // The catalog needs no refresh, so only the caching decision remains.
            boolean shouldCacheNext = BookFetchUtils.adjustCacheChapter(payBookInfo);
            if (shouldCacheNext) {
                cacheChapter(payChapterInfo, userId, bookId, chapterId);
            }
        }
    }

    /**
     * 缓存章节
     *
     * @param payChapterInfo 当前章节信息
     */
    private void cacheChapter(PayChapterInfo payChapterInfo, String userId, String bookId, String chapterId) {
        // The entry is looked up again because downloadCatalog may have just refreshed the
        // catalog. If the chapter is still missing, caching starts from chapter index 1.
        CatalogInfo catalogInfo = mCoreBaseInterceptor.getBookCatalogByCid(userId, bookId, chapterId);
        int curChapterOid = 1;
        if (catalogInfo != null) {
            curChapterOid = catalogInfo.getChapterIndex();
        }
        // setChapterInfo is called first because cacheChapter receives no chapter or index of its
        // own.
        mCoreBaseInterceptor.setChapterInfo(payChapterInfo, userId, bookId, curChapterOid);
        mCoreBaseInterceptor.cacheChapter();
    }

    @Override
    public PayChapterInfo getChapterInfo(@NonNull Context context, String userId, String bookId, boolean autoBuy, String chapterId) {
        PayChapterInfo payChapterInfo = new PayChapterInfo();
        payChapterInfo.setUserId(userId);
        payChapterInfo.setBookId(bookId);
        // 图书Id或用户名为空，返回异常
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(userId)) {
            // Empty ids give type -3 with the book-info error text, and nothing is looked up.
            payChapterInfo.setCurChapterType(-3);
            payChapterInfo.setMsg(context.getResources().getString(R.string.bookinfo_error));
            return payChapterInfo;
        }
        if (TextUtils.isEmpty(chapterId) || "0".equals(chapterId) || "null".equals(chapterId)) {
            // 章节Id无效时改用第一章的Id
            String firstChapterId = faultTolerantProcessingChapterId(userId, bookId);
            // faultTolerantProcessingChapterId returns -1 when no first chapter is found. In that
            // case the invalid id is kept and passed on unchanged.
            if (!"-1".equals(firstChapterId)) {
                chapterId = firstChapterId;
            }
        }
        CatalogInfo curCatalogInfo =
                mCoreBaseInterceptor.getBookCatalogByCid(userId, bookId, chapterId);
        // When checkBookInfo returns null it has already written an error. Both paths below then
        // stop early: getChapterInfoWhenNotCatalog does nothing and getChapterContent returns
        // false.
        PayBookInfo payBookInfo = checkBookInfo(context, userId, bookId, payChapterInfo);
        if (curCatalogInfo == null) {
            getChapterInfoWhenNotCatalog(payBookInfo, context, userId, bookId, autoBuy, chapterId, payChapterInfo);
        } else {
            int curChapterOid = curCatalogInfo.getChapterIndex();
            // Fills payChapterInfo for this chapter index before getChapterContent, which branches
            // on the free, paid and download flags held there.
            mCoreBaseInterceptor.setChapterInfo(payChapterInfo, userId, bookId, curChapterOid);
            boolean getChapterSuccess = getChapterContent(payBookInfo, context, payChapterInfo, bookId, userId, chapterId, autoBuy,
                    curCatalogInfo.getChapterUrl());
            if (getChapterSuccess) {
                // setChapterInfo was already called above with this chapter's index, so
                // cacheChapter is called directly. The private helper would repeat the catalog
                // lookup and setChapterInfo.
                boolean shouldCacheNext = BookFetchUtils.adjustCacheChapter(payBookInfo);
                if (shouldCacheNext) {
                    mCoreBaseInterceptor.cacheChapter();
                }
            }
            return payChapterInfo;
        }
        return payChapterInfo;
    }

    /**
     * Db章节中无此节点，需要重新下载此章节
     *
     * @param userId      用户ID
     * @param bookId      图书ID
     * @param autoBuy     自动购买
     * @param chapterId   章节ID
     */
    private void getChapterInfoWhenNotCatalog(PayBookInfo payBookInfo, Context context, String userId, String bookId,
                                              boolean autoBuy, String chapterId, PayChapterInfo payChapterInfo) {
        // With null book info nothing runs, and payChapterInfo keeps the error from checkBookInfo.
        if (payBookInfo != null) {
            // Fetches the missing chapter's catalog entry. Its fields are copied into
            // payChapterInfo so that getChapterContent sees the free, paid and download flags.
            CatalogInfo downloadCurCatalogInfo =
                    mCoreBaseInterceptor.downloadOneChapter(bookId, userId, chapterId);
            if (downloadCurCatalogInfo != null) {
                if (payChapterInfo == null) {
                    payChapterInfo = new PayChapterInfo();
                }
                payChapterInfo.setBookId(bookId);
                payChapterInfo.setUserId(userId);
                payChapterInfo.setCurChapterOid(downloadCurCatalogInfo.getChapterIndex());
                payChapterInfo.setCurChapterCid(downloadCurCatalogInfo.getChapterId());
                payChapterInfo.setCurChapterName(downloadCurCatalogInfo.getChapterName());
                payChapterInfo.setCurChapterPaid(downloadCurCatalogInfo.getPaid());
                payChapterInfo.setCurChapterFreeRead(downloadCurCatalogInfo.getFreeRead());
                payChapterInfo.setCurChapterPrice(downloadCurCatalogInfo.getChapterPrice());
                payChapterInfo.setCurDownload(downloadCurCatalogInfo.getDownloadState());
                // The boolean result is ignored; success or failure stays in payChapterInfo, and
                // no chapter caching follows on this path.
                getChapterContent(payBookInfo, context, payChapterInfo, bookId, userId, chapterId, autoBuy,
                        downloadCurCatalogInfo.getChapterUrl());
            } else {
                // A failed single-chapter download reports -2 when a connection exists and -7 when
                // offline.
                if (BookFetchUtils.isNetworkConnected(context)) {
                    BookFetchUtils.handleError(context, payChapterInfo, -2);
                } else {
                    BookFetchUtils.handleError(context, payChapterInfo, -7);
                }
            }
        }
    }


    /**
     * 检查图书信息，如果本地图书信息点为空，则重新请求网络下载图书信息。
     * 如果网络请求失败，则返回失败本地化提示
     *
     * @param userId      用户ID
     * @param bookId      图书ID
     * @param payChapterInfo 付费章节信息，失败时写入错误信息
     */
    private PayBookInfo checkBookInfo(Context context, String userId, String bookId, PayChapterInfo payChapterInfo) {
        // Local book info comes first, then the network. If both give null, the error is -3 when
        // connected and -7 when offline.
        PayBookInfo payBookInfo = mCoreBaseInterceptor.getBookInfo(userId, bookId);
        if (payBookInfo == null) {
            payBookInfo = mCoreBaseInterceptor.requestOnlineBookInfo(userId, bookId);
            if (payBookInfo == null) {
                if (BookFetchUtils.isNetworkConnected(context)) {
                    BookFetchUtils.handleError(context, payChapterInfo, -3);
                } else {
                    BookFetchUtils.handleError(context, payChapterInfo, -7);
                }
            }
        }
        if (payBookInfo != null) {
            // 更新阅读器中的图书信息
            mCoreBaseInterceptor.updateReaderBookInfo(payBookInfo);
        }
        return payBookInfo;
    }

    /**
     * 获取章节内容
     *
     * @param userId    用户ID
     * @param cid       章节ID
     * @param autoBuy   是否自动购买
     * @return 获取章节内容是否成功
     */
    private boolean getChapterContent(PayBookInfo payBookInfo, Context context, PayChapterInfo payChapterInfo, String bookId, String userId, String cid, boolean autoBuy, String chapterContentUrl) {
        // Null book info means checkBookInfo has already recorded an error, so nothing is written
        // here.
        if (payBookInfo == null) {
            return false;
        } else {
            String chapter = null;
            // 该章已免费或已经购买才能拉取下载
            if (1 == payChapterInfo.getCurChapterFreeRead() || 1 == payChapterInfo.getCurChapterPaid()) {

                // Only a chapter marked as downloaded is read from disk; otherwise chapter stays
                // null and the network path runs.
                if (1 == payChapterInfo.getCurDownload()) {
                    chapter = mCoreBaseInterceptor.readChapterFile(bookId,
                            userId, cid);
                }

                if (TextUtils.isEmpty(chapter)) {
                    // A false from dealBookStatus ends the attempt without reaching the network
                    // error handling below.
                    boolean dealBookStatus = BookFetchUtils.dealBookStatus(context, payChapterInfo, payBookInfo);
                    if (!dealBookStatus) {
                        return false;
                    }
                    // An empty URL is refilled from the stored catalog entry for this chapter id.
                    if (TextUtils.isEmpty(chapterContentUrl)) {
                        CatalogInfo curCatalogInfo =
                                mCoreBaseInterceptor.getBookCatalogByCid(userId, bookId, cid);
                        if (curCatalogInfo != null) {
                            chapterContentUrl = curCatalogInfo.getChapterUrl();
                        }
                    }
                    if (!TextUtils.isEmpty(chapterContentUrl)) {
                        ChapterContentBean chapterContentBean =
                                mCoreBaseInterceptor.requestChapterContent(context, chapterContentUrl);
                        // Code 200 stores the content through updateChapterData and 10202 triggers
                        // a catalog refresh. Any other code or a null response leaves chapter
                        // empty and falls through to the error block.
                        if (chapterContentBean != null && chapterContentBean.getCode() == 200) {
                            chapter = chapterContentBean.getChapterContent();
                            mCoreBaseInterceptor.updateChapterData(bookId, userId, cid, chapter);
                        } else if ((chapterContentBean != null && chapterContentBean.getCode() == 10202)) {
                            // 章节价格有变化，刷新目录
                            boolean updateCatalogSuccess =
                                    dealOnBookPriceChanged(context, payChapterInfo, bookId, userId, cid, autoBuy);
                            // dealOnBookPriceChanged returns false after marking the chapter -4.
                            // On true, chapter is still empty, so the error block below reports
                            // it.
                            if (!updateCatalogSuccess) {
                                return false;
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(chapter)) {
                    // Success marks the chapter as downloaded with type 1 and attaches the
                    // content.
                    payChapterInfo.setCurDownload(1);
                    payChapterInfo.setCurChapterType(1);
                    payChapterInfo.setCurChapterInfo(chapter);
                    return true;
                }
            } else {
                // The chapter is neither free nor paid. Both autoBuy branches record -4 with the
                // need-to-buy message.
                if (autoBuy) {
                    payChapterInfo.setCurChapterType(-4);
                    payChapterInfo.setMsg(context.getResources().getString(R.string.chapter_need_buy));
                } else {
                    payChapterInfo.setCurChapterType(-4);
                    payChapterInfo.setMsg(context.getResources().getString(R.string.chapter_need_buy));
                }
                return false;
            }

            // Reached when no content was obtained: -1 when connected, -7 when offline. For
            // example, a free chapter that is not downloaded, with response code 500 while online,
            // gives type -1.
            if (BookFetchUtils.isNetworkConnected(context)) {
                payChapterInfo.setCurChapterType(-1);
                BookFetchUtils.handleError(context, payChapterInfo, -1);
            } else {
                payChapterInfo.setCurChapterType(-7);
                BookFetchUtils.handleError(context, payChapterInfo, -7);
            }
        }
        return false;
    }


    /**
     * 当该章节购买时价格有变化时，重新下载刷新目录，获取该cid的正确下载地址
     *
     * @param userId   用户Id
     * @param bookId   图书Id
     * @param cid      章节Id
     * @param autoBuy  是否自动购买
     * @return 是否可继续处理，章节需要购买时返回false
     */
    private boolean dealOnBookPriceChanged(final Context context, PayChapterInfo payChapterInfo, String bookId, String userId,
                                           String cid, boolean autoBuy) {
        // Uses mode 2, the same mode downloadCatalog uses when a chapter has no catalog entry.
        boolean updateCatalogSuccess = mCoreBaseInterceptor.downloadCatalog(userId, bookId,
                2);
        if (updateCatalogSuccess) {
            CatalogInfo curCatalogInfo =
                    mCoreBaseInterceptor.getBookCatalogByCid(userId, bookId, cid);
            if (curCatalogInfo != null) {
                // The refreshed entry's price and purchase flags replace those in payChapterInfo.
                payChapterInfo.setBookId(bookId);
                payChapterInfo.setUserId(userId);
                payChapterInfo.setCurChapterCid(curCatalogInfo.getChapterId());
                payChapterInfo.setCurChapterName(curCatalogInfo.getChapterName());
                payChapterInfo.setCurChapterPaid(curCatalogInfo.getPaid());
                payChapterInfo.setCurChapterFreeRead(curCatalogInfo.getFreeRead());
                payChapterInfo.setCurChapterPrice(curCatalogInfo.getChapterPrice());
                payChapterInfo.setCurDownload(curCatalogInfo.getDownloadState());

                // The chapter is reported as needing purchase whatever autoBuy is, and the false
                // result stops getChapterContent.
                if(autoBuy){
                    payChapterInfo.setCurChapterType(-4);
                    payChapterInfo.setMsg(context.getResources().getString(R.string.chapter_need_buy));
                }else{
                    payChapterInfo.setCurChapterType(-4);
                    payChapterInfo.setMsg(context.getResources().getString(R.string.chapter_need_buy));
                }

                return false;
            }
        }
        // True when the refresh failed or the chapter is absent from the new catalog.
        return true;
    }

    /**
     * 容错处理Cid，针对Cid为0处理
     *
     * @param userId 用户ID
     * @param bookId 图书ID
     */
    private String faultTolerantProcessingChapterId(String userId, String bookId) {
        // -1 is the not-found value that getChapterInfo checks for.
        String firstChapterId = "-1";
        CatalogInfo catalogInfo =
                mCoreBaseInterceptor.getBookCatalogByChapterIndex(userId, bookId, 1);
        // With no local first chapter, book info is fetched online and pushed to the reader, and
        // the catalog is refreshed with mode 2 before one more lookup. If the online info is null,
        // -1 is returned with no refresh.
        if (catalogInfo == null) {
            PayBookInfo payBookInfo =
                    mCoreBaseInterceptor.requestOnlineBookInfo(userId, bookId);
            if (payBookInfo != null) {
                mCoreBaseInterceptor.updateReaderBookInfo(payBookInfo);
                // 重新刷新下目录
                mCoreBaseInterceptor.downloadCatalog(userId, bookId, 2);
                catalogInfo = mCoreBaseInterceptor.getBookCatalogByChapterIndex(userId, bookId, 1);
                if (catalogInfo != null) {
                    firstChapterId = catalogInfo.getChapterId();
                }
            }
        } else {
            firstChapterId = catalogInfo.getChapterId();
        }
        return firstChapterId;
    }

}
