package com.melnetro.android.reader.business.view;

import com.melnetro.android.reader.model.CatalogBookData;
import com.melnetro.android.reader.model.CatalogInfo;

import java.util.List;

/**
 * 目录展示的数据解耦
 */
public interface IBookCatalogModel {
    /** 获取目录列表 */
    List<CatalogInfo> getCatalogList();

    /** 获取目录页面数据 */
    CatalogBookData getCatalogViewData();

    /** 获取当前目录索引值 */
    int getCurrentCatalogIndex();

    /** 目录数据加载中 */
    boolean isLoadingCatalogData();

    /** 目录列表是否为空 */
    boolean isEmptyCatalog();
}
