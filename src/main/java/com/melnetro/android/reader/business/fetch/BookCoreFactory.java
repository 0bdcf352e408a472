/*
 * Process-wide cache of catalog holders, one per book id and format, so every caller asking for
 * the same book shares one in-memory catalog and one listener list. A holder is created on first
 * request and kept until clear empties the whole map.
 */
package com.melnetro.android.reader.business.fetch;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 按书籍（id 与格式）保存目录持有者，阅读器与目录页共用同一本书的目录。
 */
public class BookCoreFactory {

    private static final Map<String, BookFetchHolder> sHolders = new HashMap<String, BookFetchHolder>();

    /**
     * @return 书籍的目录持有者，书籍 id 为空时为 null
     */
    public static synchronized BookFetchHolder getBookFetchHolder(String bookId, String format) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        String key = BookFetchHolder.createKey(bookId, format);
        BookFetchHolder holder = sHolders.get(key);
        if (holder == null) {
            holder = new BookFetchHolder(bookId, format);
            sHolders.put(key, holder);
        }
        return holder;
    }

    /**
     * Returns the cached holder, just as getBookFetchHolder does, rather than building a new one.
     */
    public static BookFetchHolder createHolder(String bookId, String format) {
        return getBookFetchHolder(bookId, format);
    }

    /**
     * 退出应用时清空。
     */
    public static synchronized void clear() {
        sHolders.clear();
    }
}
