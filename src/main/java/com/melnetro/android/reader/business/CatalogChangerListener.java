package com.melnetro.android.reader.business;

/**
 * 章节目录改变监听器
 */
public interface CatalogChangerListener {

    /**
     * 章节目录改变,由实现类自行处理
     *
     * @param bookId    书ID
     * @param chapterId 章节ID
     */
    void onCatalogChanger(String bookId, String chapterId);
}
