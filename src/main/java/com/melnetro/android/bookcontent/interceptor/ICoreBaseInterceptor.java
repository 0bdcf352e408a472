package com.melnetro.android.bookcontent.interceptor;

import android.content.Context;

/**
 * Shared operations that both the interceptor and the business listener expose.
 */
public interface ICoreBaseInterceptor {

    /**
     * 更新chapter数据
     * 
     * @param cid 章节标识
     * @param txtFile 章节内容
     * */
    public void updateChapterData(String bookId, String uid, String cid, String txtFile);

    /**
     * 下载目录
     * 
     * @param uid 用户信息
     * @param bookId 图书id
     * @param catalogFetchType 下载目录的形式
     * */
    public boolean downloadCatalog(String uid, String bookId, int catalogFetchType);

    /**
     * 获取上下文信息
     * */
    public Context getContext();

}
