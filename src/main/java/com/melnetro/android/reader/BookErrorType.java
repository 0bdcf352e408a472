/*
 * Five reasons a book can fail to open; reordering the constants changes their ordinals.
 */
package com.melnetro.android.reader;

/**
 * 书籍打开错误类型，序号对应 {@link ReaderConstant#BookErrorTitle} 的下标。
 */
public enum BookErrorType {
    TYPE_BOOK_FORMAT_ERROR,
    TYPE_BOOK_NOTEXISTS,
    TYPE_BOOK_CONTENT_EMPTY,
    TYPE_BOOK_OPEN_ERROR,
    TYPE_ENGINE_INIT_ERROR
}
