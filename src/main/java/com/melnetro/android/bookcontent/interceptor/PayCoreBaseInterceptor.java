/*
 * Handles paid-book chapter requests by forwarding nearly every call to a PayCoreBusinessListener.
 * It keeps one piece of local state: a window of catalog entries around the current chapter, plus
 * that chapter's position inside the window. setChapterInfo fills the window and a
 * PayChapterInfo's previous, current and next fields. cacheChapter later hands the same window and
 * position to the listener, so setChapterInfo must run first for caching to do anything.
 */
package com.melnetro.android.bookcontent.interceptor;

import android.content.Context;

import com.melnetro.android.bookcontent.bean.ChapterContentBean;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.bookcontent.constant.BookFetchConstants;
import com.melnetro.android.bookcontent.controller.PayCoreBusinessListener;
import com.melnetro.android.bookcontent.util.BookFetchUtils;
import com.melnetro.android.reader.model.CatalogInfo;

import java.util.List;

public class PayCoreBaseInterceptor extends CoreBaseInterceptor implements IPayCoreBaseInterceptor{

    
    /**
     * Kept apart from the base class's private listener so the paid-only methods can be reached;
     * setCoreBusiness sets both to the same object.
     */
    private PayCoreBusinessListener mCoreBusiness;
    
    /**
     * 当前章节索引值
     * */
    public int curIndex;
    
    /**
     * 当前章节内容信息
     * */
    public List<CatalogInfo> catalogList=null;
    /**
     * 设置业务信息
     * */
    public void setCoreBusiness(PayCoreBusinessListener coreRootListener) {
        mCoreBusiness = coreRootListener;
        // Also stored in the base class, so the inherited updateChapterData, downloadCatalog and
        // getContext reach the same listener.
        super.setCoreBusiness(coreRootListener);
    }


    public void cacheChapter() {
        // This stays a no-op until setChapterInfo has loaded a non-empty window, including after a
        // failed catalog load.
        if(catalogList==null||catalogList.isEmpty()){
            return;
        }
        mCoreBusiness.cacheChapter(this.catalogList, this.curIndex);
    }

    @Override
    public ChapterContentBean requestChapterContent(Context mContext, String id) {
        return mCoreBusiness.requestChapterContent(mContext, id);
         
    }
    
    @Override
    public String readChapterFile(String bookId, String uid, String cid) {
        
        return  mCoreBusiness.readChapterFile(bookId,uid,cid);
    }

    @Override
    public void updateReaderBookInfo(PayBookInfo mPayBookInfo) {
        mCoreBusiness.updateReaderBookInfo(mPayBookInfo);
        
    }

    @Override
    public void requestLoadChapter() {
        mCoreBusiness.requestLoadChapter();
        
    }

    @Override
    public CatalogInfo getBookCatalogByCid(String uid, String bookId, String cid) {
        return mCoreBusiness.getBookCatalogByCid(uid, bookId, cid);
    }

    @Override
    public List<CatalogInfo> getBookCatalogListFromChapterIndex(String uid, String bookId, int curOid, int count) {
        return mCoreBusiness.getBookCatalogListFromChapterIndex(uid, bookId, curOid, count);
    }
    
	/**
	 * 取当前章及前后章的catalog，并多取4章用于缓存
	 * 
	 * */
    @Override
    public void setChapterInfo(PayChapterInfo mPayChapterInfo, String uid, String bookId,int oid) {
        int startChapterOid;     
        int pageSize;
        /**
         * 默认取前一章、当前章、后一章
         */
        pageSize=3;
        // The window starts one chapter before oid, so the previous chapter sits at position 0 and
        // the current one at position 1. For example, oid 5 starts at chapter 4, and three entries
        // matter here.
        startChapterOid=oid-1;
        curIndex = 1;
        // At the first chapter there is no previous one: oid 1 gives start 0, which is clamped to
        // 1. The current chapter moves to position 0 and only two entries are examined. A zero or
        // negative oid lands here too.
        if(startChapterOid<=0){
            startChapterOid=1;
            curIndex=0;       
            pageSize=2;
        }
        // Asks for four entries beyond the ones examined below, for example seven entries from
        // chapter 4 for oid 5. The whole result is kept for cacheChapter.
        catalogList=getBookCatalogListFromChapterIndex(uid, bookId, startChapterOid, pageSize + 4);
        if(catalogList ==null || catalogList.isEmpty()){
            // A missing or empty catalog is reported as a catalog failure when the device is
            // online and as no-network otherwise. The chapter fields are left untouched.
            if(BookFetchUtils.isNetworkConnected(mCoreBusiness.getContext())){
                mPayChapterInfo.setCurChapterType(BookFetchConstants.TYPE_GET_CATALOG_FAIL);
            }else{
                mPayChapterInfo.setCurChapterType(BookFetchConstants.TYPE_NO_NET);
            }
            return;
        }
        int n=catalogList.size();
        // Only the first pageSize entries are examined. An entry whose chapter index equals oid
        // fills the current fields; otherwise position 0 is the previous chapter and positions 1
        // or 2 are the next. For oid 5 this gives 4, 5 and 6. For oid 1, chapter 1 matches at
        // position 0 and chapter 2 becomes next, so the previous fields stay unset.
        for(int i=0;i<n && i<pageSize;i++){
            CatalogInfo catalogInfo = catalogList.get(i);
            if(oid==catalogInfo.getChapterIndex()){
                mPayChapterInfo.setCurChapterCid(catalogInfo.getChapterId());
                mPayChapterInfo.setCurChapterName(catalogInfo.getChapterName());
                mPayChapterInfo.setCurChapterOid(oid);
                mPayChapterInfo.setCurChapterPaid(catalogInfo.getPaid());
                mPayChapterInfo.setCurChapterFreeRead(catalogInfo.getFreeRead());
                mPayChapterInfo.setCurChapterPrice(catalogInfo.getChapterPrice());
                mPayChapterInfo.setCurDownload(catalogInfo.getDownloadState());
                continue;
            }
            if(i==0){
                mPayChapterInfo.setPreChapterCid(catalogInfo.getChapterId());
                mPayChapterInfo.setPreChapterOid(catalogInfo.getChapterIndex()); 
                mPayChapterInfo.setPreChapterName(catalogInfo.getChapterName());
                mPayChapterInfo.setPreChapterPaid(catalogInfo.getPaid());
                mPayChapterInfo.setPreChapterFreeRead(catalogInfo.getFreeRead());
                mPayChapterInfo.setPreChapterPrice(catalogInfo.getChapterPrice());
                continue;
            }
            if(i==1 || i==2){
                mPayChapterInfo.setNextChapterCid(catalogInfo.getChapterId());
                mPayChapterInfo.setNextChapterOid(catalogInfo.getChapterIndex());
                mPayChapterInfo.setNextChapterName(catalogInfo.getChapterName());
                mPayChapterInfo.setNextChapterPaid(catalogInfo.getPaid());
                mPayChapterInfo.setNextChapterFreeRead(catalogInfo.getFreeRead());
                mPayChapterInfo.setNextChapterPrice(catalogInfo.getChapterPrice());
                continue;
            }
            
        }
        
    }


    @Override
    public PayBookInfo getBookInfo(String userId, String bookId) {
        return mCoreBusiness.getBookInfo(userId,bookId);
    }


    @Override
    public PayBookInfo requestOnlineBookInfo(String userId, String bookId) {
        return mCoreBusiness.requestOnlineBookInfo(userId,bookId);
    }
    @Override
    public CatalogInfo getBookCatalogByChapterIndex(String uid, String bookId, int oid) {
        return mCoreBusiness.getBookCatalogByChapterIndex(uid,bookId,oid);
    }

    @Override
    public void dealPrivilegeInfo(String uid, String bookId, String cid) {
        mCoreBusiness.dealPrivilegeInfo(uid,bookId,cid);
    }


    @Override
    public CatalogInfo downloadOneChapter(String bookId, String uid, String cid) {
        return mCoreBusiness.downloadOneChapter(bookId, uid, cid);
    }


}
