package com.melnetro.android.bookcontent.controller;

import android.content.Context;

import com.melnetro.android.bookcontent.bean.ChapterContentBean;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.bean.PublicationBookFetch;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.reader.model.EpubOnlineInfo;

import java.util.List;

/**
 * Does not extend CoreBusinessListener, so it declares its own getContext and uses a separate
 * updateChapterData signature.
 */
public interface PublicationCoreBusinessListener {

    /**
     * 获取bookinfo信息
     * 
     * @param mUid 用户id
     * @param mBookId 图书id
     * */
    PayBookInfo requestOnlineBookInfo(String mUid, String mBookId);

    /**
     * 更新bookinfo信息
     * 
     * @param bookInfo 图书对象
     * */
    void updateReaderBookInfo(PayBookInfo bookInfo);

    /**
     * 获取catalog
     * 
     * @param uid 用户id
     * @param mBookId 图书id
     * @param cid 章节标识
     * */
    CatalogInfo getBookCatalogByCid(String uid, String mBookId, String cid);

    /**
     * 创建章节文件路径
     * 
     * @param uid 用户id
     * @param mBookId 图书id
     * @param cid 图书对应章节cid
     * */
    String createChapterPath(String uid, String mBookId, String cid);

    /**
     * 首先读取稿子的本地bookinfo
     * 
     * @param userId 获取用户id
     * @param bookId 获取图书id
     * */
    PayBookInfo getBookInfo(String userId, String bookId);

    /**
     * 底层catalog解析
     * 
     * @param userId 用户id
     * @param bookId 图书id
     * @param bagInfo 大包对象
     * */
    void checkAndRequestBag(String userId, String bookId, PublicationBookFetch bagInfo);

    /**
     * 获取指定开始章节，指定数量的provider
     * 
     * @param startChapter 起始章节index
     * @param total 获取数量
     * */
    List<EpubOnlineInfo> getEpubListFromChapterIndex(int startChapter, int total);

    /**
     * 章节文件读取，个性化网络读取
     * */
    ChapterContentBean requestChapterContent(Context context, String chapterUrl, String chapterPath, int fileSize);

    /**
     * 缓存前后的章节
     * 
     * @param epubList 目录列表
     * @param curIndex index
     * */
    void cacheChapter(List<EpubOnlineInfo> epubList, int curIndex);

    /**
     * 更新章节信息
     * 
     * @param uid 用户id
     * @param epubInfo 对应的章节对象
     * */
    void updateChapterData(String uid, EpubOnlineInfo epubInfo);

    /**
     * Needed separately because this interface does not inherit CoreBusinessListener.
     */
    Context getContext();
}
