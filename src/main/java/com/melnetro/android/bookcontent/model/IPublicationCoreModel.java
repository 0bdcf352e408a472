package com.melnetro.android.bookcontent.model;

import android.content.Context;

import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.bookcontent.bean.PublicationBookFetch;
import com.melnetro.android.bookcontent.controller.PublicationCoreBusinessListener;
import com.melnetro.android.reader.model.EpubOnlineInfo;

/**
 * 出版图书核心业务Model接口
 */
public interface IPublicationCoreModel extends ICoreModel {

    /**
     * 获取出版图书信息，并检查、请求图书包
     *
     * @param context 上下文，如activity
     * @param userId  用户Id
     * @param bookId  图书Id
     * @return 返回阅读器操作结果
     */
    PublicationBookFetch downloadBook(Context context, String userId, String bookId);

    /**
     * 获取章节信息
     *
     * @param userId          用户ID
     * @param epubOnlineInfo  章节在线信息
     * @return 章节信息
     */
    PayChapterInfo getChapterInfo(Context context, String userId, EpubOnlineInfo epubOnlineInfo);

    /**
     * 设置核心业务逻辑接口
     *
     * @param coreBusinessListener 核心业务逻辑监听器
     */
    void setCoreBusiness(PublicationCoreBusinessListener coreBusinessListener);

}
