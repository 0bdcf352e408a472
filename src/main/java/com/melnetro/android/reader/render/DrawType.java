package com.melnetro.android.reader.render;

/**
 * Selects which kind of page content is drawn.
 */
public enum DrawType {
    DRAW_PAGE_TYPE,    //绘制内页
    DRAW_LOADING_TYPE, //绘制加载页
    DRAW_PAY_PAGE_TYPE,  //绘制购买页
    DRAW_NO_NETWORK_PAGE_TYPE, // 绘制无网页
    DRAW_REFRESH_TYPE, //绘制需刷新页
    DRAW_CONTENT_FAIL_PAGE_TYPE, //绘制 UI 内容缺失提示页
    DRAW_CATALOG_FAIL_PAGE_TYPE, //绘制详情页目录加载失败提示页
    DRAW_BOOKINFO_FAIL_PAGE_TYPE, //绘制详情页失败重试页
    DRAW_BOOK_OFFSHELF, // 绘制下架页面
    DRAW_EMPTY_CHAPTER //绘制空章提示页
}
