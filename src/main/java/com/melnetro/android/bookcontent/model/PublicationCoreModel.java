/*
 * Drives reading of publication books through one IPublicationCoreInterceptor created in the
 * constructor. downloadBook resolves book info, derives the paid state and decrypt key, checks the
 * book's status and obtains a local book package path. getChapterInfo loads one chapter described
 * by an EpubOnlineInfo, either reusing its local file or downloading it to that path. Both methods
 * read book info locally first and fall back to an online request, then push it to the reader.
 * Outcomes are reported through a chapter type and message, with -3 for missing book info.
 */
package com.melnetro.android.bookcontent.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetro.android.bookcontent.bean.ChapterContentBean;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.bookcontent.bean.PublicationBookFetch;
import com.melnetro.android.bookcontent.controller.PublicationCoreBusinessListener;
import com.melnetro.android.bookcontent.interceptor.IPublicationCoreInterceptor;
import com.melnetro.android.bookcontent.interceptor.PublicationCoreInterceptor;
import com.melnetro.android.bookcontent.util.BookFetchUtils;
import com.melnetro.android.reader.business.util.BookContentUtils;
import com.melnetro.android.reader.model.EpubOnlineInfo;
import com.melnetro.android.readerlib.R;

import java.io.File;

/**
 * 出版图书核心实现类
 */
public class PublicationCoreModel extends CoreModel implements IPublicationCoreModel {

    /**
     * 核心骨架接口
     */
    private IPublicationCoreInterceptor mPublicationCoreInterceptor;

    public PublicationCoreModel() {
        this.mPublicationCoreInterceptor = new PublicationCoreInterceptor();
    }

    @Override
    public PublicationBookFetch downloadBook(Context context, String userId, String bookId) {

        PublicationBookFetch publicationBookFetch = new PublicationBookFetch();

        publicationBookFetch.setUserId(userId);
        publicationBookFetch.setBookId(bookId);

        // Null inputs give -3. The message is set only when a context exists to load it from.
        if (context == null || userId == null || bookId == null) {
            publicationBookFetch.setChapterType(-3);
            if (context != null) {
                publicationBookFetch.setMessage(context.getResources().getString(R.string.bookinfo_error));
            }
            return publicationBookFetch;
        }

        PayBookInfo payBookInfo = mPublicationCoreInterceptor.getBookInfo(userId, bookId);

        if (payBookInfo == null) {
            payBookInfo = mPublicationCoreInterceptor.requestOnlineBookInfo(userId, bookId);
        }

        if (payBookInfo == null) {
            publicationBookFetch.setChapterType(-3);
            publicationBookFetch.setMessage(context.getResources().getString(R.string.bookinfo_error));
            return publicationBookFetch;
        }

        mPublicationCoreInterceptor.updateReaderBookInfo(payBookInfo);
        // The paid value is derived. For example, payMode 0 gives 1 whatever paid is. payMode 1
        // with paid 0 and disType 11 also gives 1, while payMode 1, paid 0 and disType 3 stays 0.
        publicationBookFetch.setPaid(payBookInfo.getPaid());
        if (payBookInfo.getPayMode() == 0) {
            // 免费图书视为已购买
            publicationBookFetch.setPaid(1);
        } else if (publicationBookFetch.getPaid() == 0) {
            // 未购买但disType为11时视为已购买
            int disType = payBookInfo.getDisType();
            if (11 == disType) {
                publicationBookFetch.setPaid(1);
            }
        }
        // The decrypt key is copied whatever the paid state.
        publicationBookFetch.setBookKey(payBookInfo.getPubDecryptKey());

        BookFetchUtils.dealBookStatus(context, publicationBookFetch, payBookInfo);
        // The chapter type left by dealBookStatus decides, through isReaderActivityFinish, whether
        // the package is requested at all.
        boolean isFinish = BookContentUtils.isReaderActivityFinish(publicationBookFetch.getChapterType());
        if (!isFinish) {
            // 检查并请求图书包，取得本地文件地址
            mPublicationCoreInterceptor.checkAndRequestBag(userId, bookId, publicationBookFetch);
            // checkAndRequestBag fills the local path on the same object, and an empty path after
            // it is reported as -3.
            String localFilePath = publicationBookFetch.getLocalFilePath();
            if (TextUtils.isEmpty(localFilePath)) {
                publicationBookFetch.setChapterType(-3);
                publicationBookFetch.setMessage(context.getResources().getString(R.string.bookinfo_error));
            }
        }

        return publicationBookFetch;
    }

    @Override
    public PayChapterInfo getChapterInfo(@NonNull Context context, String userId, @NonNull EpubOnlineInfo epubOnlineInfo) {

        // The result carries the user, book id and chapter name from the start, so every early
        // return still identifies the chapter.
        PayChapterInfo chapterInfo = new PayChapterInfo();
        chapterInfo.setUserId(userId);
        chapterInfo.setBookId(epubOnlineInfo.getBookId());
        chapterInfo.setCurChapterName(epubOnlineInfo.getChapterName());

        PayBookInfo bookInfo = mPublicationCoreInterceptor.getBookInfo(userId, epubOnlineInfo.getBookId());
        if (bookInfo == null) {
            bookInfo = mPublicationCoreInterceptor.requestOnlineBookInfo(userId, epubOnlineInfo.getBookId());
        }

        if (bookInfo == null) {
            chapterInfo.setCurChapterType(-3);
            BookFetchUtils.handleError(context, chapterInfo, -3);
            return chapterInfo;
        }

        mPublicationCoreInterceptor.updateReaderBookInfo(bookInfo);

        // When canReaderBook is false, dealBookStatus records the book's state, and nothing is
        // downloaded or cached.
        if (!bookInfo.canReaderBook()) {
            BookFetchUtils.dealBookStatus(context, chapterInfo, bookInfo);
            return chapterInfo;
        }

        if (TextUtils.isEmpty(epubOnlineInfo.getLocalPath())) {
            // An empty local path is generated from the user, book and chapter ids and stored back
            // on epubOnlineInfo, so the caller's object changes.
            epubOnlineInfo.setLocalPath(mPublicationCoreInterceptor.createChapterPath(userId,
                    epubOnlineInfo.getBookId(), epubOnlineInfo.getChapterId()));
        }

        // 本地地址仍为空
        if (TextUtils.isEmpty(epubOnlineInfo.getLocalPath())) {
            chapterInfo.setCurChapterType(-1);
            BookFetchUtils.handleError(context, chapterInfo, -1);
            return chapterInfo;
        }

        // A download URL is required even when the file already exists locally, because this check
        // comes first.
        if (TextUtils.isEmpty(epubOnlineInfo.getDownloadUrl())) {
            chapterInfo.setCurChapterType(-1);
            BookFetchUtils.handleError(context, chapterInfo, -1);
            return chapterInfo;
        }

        int chapterIndex = epubOnlineInfo.getChapterIndex();
        mPublicationCoreInterceptor.setEpubOnlineInfoList(chapterIndex);

        chapterInfo.setCurChapterFreeRead(epubOnlineInfo.getFreeRead());
        chapterInfo.setCurChapterPaid(epubOnlineInfo.getPaid());

        // 该章节已免费或已经购买才能拉取下载
        if (1 == chapterInfo.getCurChapterFreeRead() || 1 == chapterInfo.getCurChapterPaid()) {
            // An existing file counts as downloaded with no network request. Its path and URL are
            // returned rather than its content.
            File localFile = new File(epubOnlineInfo.getLocalPath());
            if (localFile.exists()) {
                chapterInfo.setCurDownload(1);
                chapterInfo.setCurChapterType(1);
                chapterInfo.setCurChapterContentUrl(epubOnlineInfo.getDownloadUrl());
                chapterInfo.setCurChapterPath(epubOnlineInfo.getLocalPath());

                mPublicationCoreInterceptor.updateChapterData(userId, epubOnlineInfo);
            } else {
                // A false from dealBookStatus returns early and skips cacheChapter.
                boolean dealBookStatus = BookFetchUtils.dealBookStatus(context, chapterInfo, bookInfo);
                if (!dealBookStatus) {
                    return chapterInfo;
                }

                // Downloads to the local path along with the expected byte size. Only code 200
                // counts as success; any other code or a null response gives -1.
                ChapterContentBean requestChapterContent = mPublicationCoreInterceptor.requestChapterContent(context,
                        epubOnlineInfo.getDownloadUrl(), epubOnlineInfo.getLocalPath(), epubOnlineInfo.getByteSize());

                if (requestChapterContent != null
                        && 200 == requestChapterContent.getCode()) {
                    chapterInfo.setCurDownload(1);
                    chapterInfo.setCurChapterType(1);
                    chapterInfo.setCurChapterContentUrl(epubOnlineInfo.getDownloadUrl());
                    chapterInfo.setCurChapterPath(epubOnlineInfo.getLocalPath());

                    mPublicationCoreInterceptor.updateChapterData(userId, epubOnlineInfo);
                } else {
                    chapterInfo.setCurChapterType(-1);
                    BookFetchUtils.handleError(context, chapterInfo, -1);
                }
            }
        } else {
            // A chapter that is neither free nor paid gives -4 with the need-to-buy message.
            chapterInfo.setCurChapterType(-4);
            chapterInfo.setMsg(context.getResources().getString(R.string.chapter_need_buy));
        }
        // Reached after success, a failed download and need-to-buy alike; only the early returns
        // skip caching.
        mPublicationCoreInterceptor.cacheChapter();
        return chapterInfo;
    }

    @Override
    public void setCoreBusiness(PublicationCoreBusinessListener coreBusinessListener) {
        // Forwards the listener to the interceptor; this class keeps no reference of its own.
        mPublicationCoreInterceptor.setCoreBusiness(coreBusinessListener);
    }
}
