/*
 * A checked ReaderException subtype for failures to parse a book's format; it only passes its
 * message upward.
 */
package com.melnetro.android.reader.exception;

/**
 * 书格式解析问题
 *
 */
public class BookFormatException extends ReaderException {

    private static final long serialVersionUID = -4693742977168985087L;

    public BookFormatException(String msg) {
        super(msg);
    }
}
