package com.melnetro.android.bookcontent.controller;

import android.content.Context;

import com.melnetro.android.bookcontent.bean.ChapterContentBean;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.reader.model.CatalogInfo;

import java.util.List;

/**
 * Paid-book business layer. It adds chapter lookup, caching and download to the base catalog
 * operations.
 */
public interface PayCoreBusinessListener extends CoreBusinessListener{

    
    /**
     * 获取相关该章节相关信息
     * 
     * @param uid 用户信息
     * @param bookId 图书标识
     * @param cid 章节标识
     * @return 目录信息
     * */
    CatalogInfo getBookCatalogByCid(String uid, String bookId, String cid);

    /**
     * 获取指定开始章节，指定数量的provider
     * */
    List<CatalogInfo> getBookCatalogListFromChapterIndex(String uid, String bookId, int curOid, int count);

    /**
     * 首先读取稿子的本地bookinfo
     * */
    PayBookInfo getBookInfo(String userId, String bookId);
    /**
     * 初始化前后一章的catalog 信息
     * */
    void requestLoadChapter();

    /**
     *  缓存当前章节前后page 章内容  缓存逻辑在 根据catalog 来进行判定
     * @param  catalog 目录列表
     * @param  curIndex 章节当前索引值
     * */
    void cacheChapter(List<CatalogInfo> catalog, int curIndex);

    /**
     * 章节文件读取，个性化网络读取
     * */
    ChapterContentBean requestChapterContent(Context mContext, String chapterContentUrl);

    /**
     * 更新bookinfo信息
     * */
    void updateReaderBookInfo(PayBookInfo bookInfo);

    /**
     * 获取bookinfo信息
     * @param userId 用户id
     * @param bookId 图书id
     * */
    PayBookInfo requestOnlineBookInfo(String userId, String bookId);

    /**
     * 获取相关章节信息
     * @param  loginId 用户id
     * @param  bookId 图书id
     * @param  oid 章节index
     * */
    CatalogInfo getBookCatalogByChapterIndex(String loginId, String bookId, int oid);

    /**
     * 特权信息处理
     * @param  uid 用户id
     * @param  bookId 图书id
     * @param  cid 图书cid
     * */
    void dealPrivilegeInfo(String uid, String bookId, String cid);

    /**
     * 下载对应的一章
     * 
     */
    CatalogInfo downloadOneChapter(String bookId, String uid, String cid);

    /**
     * 读取对应的文件
     */
    String readChapterFile(String bookId, String uid, String cid);

}
