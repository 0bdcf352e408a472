package com.melnetro.android.bookcontent.interceptor;

import android.content.Context;

import com.melnetro.android.bookcontent.bean.ChapterContentBean;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.bean.PublicationBookFetch;
import com.melnetro.android.bookcontent.controller.PublicationCoreBusinessListener;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.reader.model.EpubOnlineInfo;

/**
 * Publication interceptor contract. It is independent of ICoreBaseInterceptor and uses
 * EpubOnlineInfo lists in place of CatalogInfo.
 */
public interface IPublicationCoreInterceptor {

    /**
     * 底层catalog解析
     * 
     * @param uid 用户id
     * @param bookId 图书id
     * @param bagInfo 大包对象
     * */
    public void checkAndRequestBag(String uid, String bookId, PublicationBookFetch bagInfo);

    /**
     * 首先读取稿子的本地bookinfo
     * 
     * @param uid 获取用户id
     * @param bookId 获取图书id
     * */
    PayBookInfo getBookInfo(String uid, String bookId);

    /**
     * 获取指定开始章节，指定数量的provider
     * */
    void setEpubOnlineInfoList(int curPosition);

    /**
     * 创建章节文件路径
     * 
     * @param userId 用户id
     * @param bookId 图书id
     * @param chapterId 图书对应章节cid
     * */
    String createChapterPath(String userId, String bookId, String chapterId);

    /**
     * 章节文件读取，个性化网络读取
     */
    ChapterContentBean requestChapterContent(Context mContext, String chapterUrl,String chapterPath,int fileSize);

    /**
     * 更新章节信息
     * @param uid 用户id
     * @param epubInfo 用户对应的章节对象
     */
    void updateChapterData(String uid, EpubOnlineInfo epubInfo);

    /**
     * 获取catalog
     * 
     * @param uid 用户id
     * @param mBookId 图书id
     * @param cid 章节标识
     * */
    CatalogInfo getBookCatalogByCid(String uid, String mBookId, String cid);

    /**
     * 更新bookinfo信息
     * @param bookInfo 图书对应
     * */
    void updateReaderBookInfo(PayBookInfo bookInfo);
    
    /**
     * 缓存前后章内容
     */
    void cacheChapter();

    /**
     * 获取bookinfo信息
     * @param mUid 用户id
     * @param mBookId 图书id
     * */
    PayBookInfo requestOnlineBookInfo(String mUid, String mBookId);
    
    /**
     * 设置业务对象
     */
    void setCoreBusiness(PublicationCoreBusinessListener coreRootListener);

}
