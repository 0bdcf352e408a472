/*
 * Copies a book's id, name, source, top class and cover address into a new shelf bookmark. Chapter
 * and format fields are not set, so the mark carries no reading position yet.
 */
package com.melnetro.android.features.bookshelf.data;

import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.features.bookshelf.model.BookMarkInfo;

/**
 * 把书籍信息转成书架上的书签。
 */
public class BookMarkConverter {

    /**
     * @return 还没有阅读进度的书签；bookInfo 为 null 时为 null
     */
    public static BookMarkInfo toBookMark(PayBookInfo bookInfo) {
        if (bookInfo == null) {
            return null;
        }
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookId(bookInfo.getBookId());
        mark.setBookName(bookInfo.getBookName());
        mark.setBookSource(bookInfo.getBookSource());
        mark.setBookTopClass(bookInfo.getBookTopClass());
        mark.setCoverUrl(bookInfo.getCoverUrl());
        return mark;
    }
}
