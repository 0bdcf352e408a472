/*
 * Declares the paid-book interceptor. Beyond the base chapter-update, catalog-download and context
 * calls, it adds catalog lookup by chapter id, index or range, local and online book info,
 * single-chapter download, local file reading, network content requests, privilege handling and
 * caching of nearby chapters. setCoreBusiness supplies the PayCoreBusinessListener that receives
 * the work.
 */
package com.melnetro.android.bookcontent.interceptor;

import android.content.Context;

import com.melnetro.android.bookcontent.bean.ChapterContentBean;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.bookcontent.controller.PayCoreBusinessListener;
import com.melnetro.android.reader.model.CatalogInfo;

import java.util.List;

/**
 * cacheChapter takes no arguments, so an implementation must keep the chapter window it caches as
 * its own state; setChapterInfo is the declared place to fill that window from a chapter index.
 */
public interface IPayCoreBaseInterceptor extends ICoreBaseInterceptor{

	/**
	 * 获取相关该章节相关信息
	 * 
	 * */
	CatalogInfo getBookCatalogByCid(String uid, String bookId, String cid);
	
	/**
	 * 获取指定开始章节，指定数量的provider
	 * */
	List<CatalogInfo> getBookCatalogListFromChapterIndex(String uid,String bookId,int curOid,int count);
	
	/**
	 * 首先读取稿子的本地bookinfo
	 * */
	PayBookInfo getBookInfo(String userId, String bookId);
	
	/**
	 * 初始化前后一章的catalog 信息
	 * */
	void requestLoadChapter();
	

	/**
	 * 缓存当前章的前后数据
	 * */
	void cacheChapter();
	/**
	 * 网络读取章节内容
	 * */
	ChapterContentBean requestChapterContent(Context mContext, String id);

	/**
	 * 更新bookinfo信息
	 * */
	void updateReaderBookInfo(PayBookInfo mPayBookInfo);

	/**
	 * 获取bookinfo信息
	 * */
	PayBookInfo requestOnlineBookInfo(String userId, String bookId);
	/**
	 * 获取相关章节信息
	 * */
	CatalogInfo getBookCatalogByChapterIndex(String mUserId, String bookId,int nPosition);


	/**
	 * 特权信息处理
	 * */
	void dealPrivilegeInfo(String mUserId, String bookId,String mChapterId);
	
	/**
	 * 读取本地章节文件
	 * */
	String readChapterFile(String bookId, String uid, String cid);

	/**
	 * 下载对应的一章内容
	 * */
	CatalogInfo downloadOneChapter(String bookId, String uid,String cid);

	/**
	 * 章的对象
	 * @param chapterInfo 章相关信息对象
	 * @param uid 用户id
	 * @param bookId 图书id
	 * @param oid 当前章index
	 * */
	void setChapterInfo(PayChapterInfo chapterInfo, String uid, String bookId,int oid);
	
	/**
	 * 设置业务对象
	 * @param coreRootListener 业务相关对象
	 * */
	void setCoreBusiness(PayCoreBusinessListener coreRootListener);
	
}
