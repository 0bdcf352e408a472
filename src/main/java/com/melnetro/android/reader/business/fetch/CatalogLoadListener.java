package com.melnetro.android.reader.business.fetch;

/**
 * 书籍目录更新的监听。
 */
public interface CatalogLoadListener {

    /**
     * @param key       目录所属书籍的键（书籍 id 与格式）
     * @param chapterId 更新后目录的最新章节 id
     */
    void onCatalogLoaded(String key, String chapterId);
}
