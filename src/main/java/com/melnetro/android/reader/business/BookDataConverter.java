/*
 * Static helpers that turn pay-catalog beans into the reader's catalog objects and attach pay data
 * to a reader book.
 */
package com.melnetro.android.reader.business;

import com.melnetro.android.bookcontent.bean.PayBookCatalogInfo;
import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.CatalogInfo;

/**
 * 书数据内容转换
 */
public class BookDataConverter {

    /**
     * 转换成阅读器的书目录vo
     *
     * @param catalogInfo     书目录信息
     * @param defaultCapName  默认标题名称
     * @return CatalogInfo CatalogInfo
     */
    public static CatalogInfo convert2CatalogInfo(PayBookCatalogInfo catalogInfo, String defaultCapName) {
        // A null source gives null rather than an empty CatalogInfo.
        if (catalogInfo == null) {
            return null;
        }

        CatalogInfo info = new CatalogInfo();
        // The source's oId becomes the chapter index, while the chapter name comes from
        // defaultCapName, not from the source.
        info.setChapterIndex(catalogInfo.getoId());
        info.setBookId(catalogInfo.getBookId());
        info.setChapterId(catalogInfo.getChapterId());
        info.setChapterName(defaultCapName);
        info.setChapterState(catalogInfo.getChapterState());
        info.setDownloadState(catalogInfo.getDownloadState());
        info.setFreeRead(catalogInfo.getFreeRead());
        info.setChapterPrice(catalogInfo.getChapterPrice());
        info.setPaid(catalogInfo.getPaid());
        info.setChapterUrl(catalogInfo.getChapterContentUrl());
        return info;
    }

    /**
     * 设置额外附加的字段
     *
     * @param bookInfo     原书信息
     * @param payBookInfo  新添加付费信息
     */
    public static void setAdditionalReaderBookInfo(BookInfo bookInfo, PayBookInfo payBookInfo){
        // When either argument is null nothing happens; otherwise the book receives the result of
        // payBookInfo.clone().
        if(payBookInfo != null && bookInfo != null){
            bookInfo.setPayBookInfo(payBookInfo.clone());
        }
    }

}
