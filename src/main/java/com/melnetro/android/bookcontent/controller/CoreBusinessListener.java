package com.melnetro.android.bookcontent.controller;

import android.content.Context;

/**
 * 阅读器内核抽象层接口
 * 
 * 
 */
public interface CoreBusinessListener {

    /**
     * 书籍下载目录数据
     * 
     * @param userId 用户标识
     * @param bookId 书籍标识
     * @param catalogFetchType 下载目录类型
     * @return 下载是否成功
     */
    boolean downloadCatalog(String userId, String bookId, int catalogFetchType);

    /**
     * 更新章节内容到数据库
     * 
     * @param bookId 图书标识
     * @param uid 用户标识
     * @param cid 章节标识
     * @param chapterContent 章节内容
     * */
    void updateChapterData(String bookId, String uid, String cid, String chapterContent);

    /**
     * 通知调用框架层显示提示消息
     * 
     * @param msg 提示消息
     * 
     * */
    void showMsg(String msg);

    /**
     * 判断是否是空目录
     * 
     * @return true-空; false-非空
     * */
    boolean isEmptyCatalog();

    /**
     * 重试获取书籍catalog
     * */
    void retryRequestBookCatalog();

    /**
     * 加载目录逻辑
     * */
    void loadBookCatalog();

    /**
     * 释放资源，内部需要处理数据源销毁及引用释放以及数据记录操作的逻辑
     * */
    void onDestroy();
    
    /**
     * 获取上下文信息
     */
    Context getContext();

}
