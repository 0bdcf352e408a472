package com.melnetro.android.bookcontent.model;

import android.content.Context;

import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.bookcontent.controller.PayCoreBusinessListener;
import com.melnetro.android.bookcontent.interceptor.IPayCoreBaseInterceptor;

/**
 * 付费阅读器核心业务Model
 */

public interface IPayCoreModel extends ICoreModel {

    /**
     * 刷新目录，需要时从网络重新下载目录，并缓存章节
     */
    void downloadCatalog(String userId, String bookId, String chapterId);

    /**
     * 获取章节信息
     *
     * @param userId    用户ID
     * @param bookId    图书ID
     * @param isAutoBuy 是否自动购买的章节
     * @param chapterId 章节ID
     * @return 章节信息
     */
    PayChapterInfo getChapterInfo(Context context, String userId, String bookId, boolean isAutoBuy, String chapterId);

    /**
     * 设置核心业务逻辑接口
     *
     * @param coreBusinessListener 核心业务逻辑监听器
     */
    void setCoreBusiness(PayCoreBusinessListener coreBusinessListener);

    /**
     * 设置内核骨架接口，用于工具类接口调用与内核公共信息交互的接口
     *
     * @param coreBaseInterceptor 内核骨架拦截器
     */
    void setCoreInterceptor(IPayCoreBaseInterceptor coreBaseInterceptor);

}
