/*
 * Holds the most recently used chapter texts in an access-ordered map keyed by book and chapter.
 * Once the map holds more than ten entries, it drops the least recently used one. All access is
 * synchronized, and one process-wide instance is created lazily.
 */
package com.melnetro.android.reader.business;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 进程内的章节内容缓存：按书籍与章节保存最近读到的章节文本，阅读器关闭时清空（destroy），
 * 退出应用时释放（release）。
 */
public class BookContentManager {

    /** 最多缓存的章节数 */
    private static final int MAX_CHAPTERS = 10;

    private static BookContentManager sInstance;

    /**
     * With accessOrder true, get counts as use, so the eldest entry is the least recently read.
     * Example: cache chapters 1 to 10, read 1 again, add 11, and chapter 2 is evicted.
     */
    private final Map<String, String> mChapterContents = new LinkedHashMap<String, String>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_CHAPTERS;
        }
    };

    public static synchronized BookContentManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookContentManager();
        }
        return sInstance;
    }

    synchronized void putChapterContent(String bookId, String chapterId, String content) {
        // Example key: book "b1" with chapter "c7" is stored as "b1_c7".
        mChapterContents.put(bookId + "_" + chapterId, content);
    }

    synchronized String getChapterContent(String bookId, String chapterId) {
        return mChapterContents.get(bookId + "_" + chapterId);
    }

    public synchronized void destroy() {
        mChapterContents.clear();
    }

    /**
     * Clears the map first, then drops the singleton under the class lock that getInstance also
     * holds, so the next getInstance builds a fresh cache.
     */
    public void release() {
        destroy();
        synchronized (BookContentManager.class) {
            sInstance = null;
        }
    }
}
