/*
 * Handles chapter requests for books built from EpubOnlineInfo entries by forwarding each call to
 * a PublicationCoreBusinessListener. It keeps only a list of entries around the current position
 * and that position's index in the list. setEpubOnlineInfoList loads the list, and cacheChapter
 * passes it with curIndex to the listener, so the first must run before the second does anything.
 */
package com.melnetro.android.bookcontent.interceptor;

import android.content.Context;

import com.melnetro.android.bookcontent.bean.ChapterContentBean;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.bean.PublicationBookFetch;
import com.melnetro.android.bookcontent.controller.PublicationCoreBusinessListener;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.reader.model.EpubOnlineInfo;

import java.util.List;

public class PublicationCoreInterceptor extends CoreBaseInterceptor implements IPublicationCoreInterceptor {

    private PublicationCoreBusinessListener mCoreBusiness;
    /**
     * 当前章节索引值
     * */
    public int curIndex;

    /**
     * 当前章节内容信息
     * */
    public List<EpubOnlineInfo> mEpubOnlineInfoList = null;

    /**
     * 设置业务信息
     * */
    public void setCoreBusiness(PublicationCoreBusinessListener coreRootListener) {
        mCoreBusiness = coreRootListener;
    }

    @Override
    public void checkAndRequestBag(String uid, String bookId, PublicationBookFetch mPublicationBookFetch) {
        mCoreBusiness.checkAndRequestBag(uid, bookId, mPublicationBookFetch);
    }

    @Override
    public PayBookInfo getBookInfo(String uid, String bookId) {
        return mCoreBusiness.getBookInfo(uid, bookId);
    }

    @Override
    public void setEpubOnlineInfoList(int mCurPosition) {
        int count;
        /**
         * 默认取7章，从第一章开始时取6章
         */
        count = 7;
        // The window starts one chapter before the position, is seven entries long, and puts the
        // current chapter at list position 1. For example, position 5 asks for seven entries
        // starting from chapter 4.
        int startChapterOid = mCurPosition - 1;
        curIndex = 1;
        // At position 1 or below there is no earlier chapter. The start clamps to 1, the current
        // chapter moves to list position 0, and one fewer entry, six, is requested.
        if (startChapterOid <= 0) {
            startChapterOid = 1;
            curIndex = 0;
            count = count - 1;
        }
        mEpubOnlineInfoList = mCoreBusiness.getEpubListFromChapterIndex(startChapterOid, count);
    }

    @Override
    public String createChapterPath(String userId, String bookId, String chapterId) {
        return mCoreBusiness.createChapterPath(userId, bookId, chapterId);
    }

    @Override
    public ChapterContentBean requestChapterContent(Context mContext, String chapterUrl, String chapterPath, int fileSize) {
        return mCoreBusiness.requestChapterContent(mContext, chapterUrl, chapterPath, fileSize);
    }

    @Override
    public void updateChapterData(String uid, EpubOnlineInfo epubInfo) {
       mCoreBusiness.updateChapterData(uid, epubInfo);
    }

    @Override
    public CatalogInfo getBookCatalogByCid(String uid, String mBookId, String cid) {
        
            return mCoreBusiness.getBookCatalogByCid(uid, mBookId, cid);
        
        
    }

    @Override
    public void updateReaderBookInfo(PayBookInfo bookInfo) {
        mCoreBusiness.updateReaderBookInfo(bookInfo);
        
    }

    @Override
    public void cacheChapter() {
        // Does nothing until setEpubOnlineInfoList has produced a non-empty list.
        if (mEpubOnlineInfoList == null || mEpubOnlineInfoList.isEmpty()) {
            return;
        }
        mCoreBusiness.cacheChapter(mEpubOnlineInfoList, this.curIndex);
    }

    @Override
    public PayBookInfo requestOnlineBookInfo(String mUid, String mBookId) {
        return mCoreBusiness.requestOnlineBookInfo(mUid, mBookId);
    }
}
