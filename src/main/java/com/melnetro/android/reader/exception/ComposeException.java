/*
 * A ReaderException subtype for layout errors that only forwards its message.
 */
package com.melnetro.android.reader.exception;

/**
 * 排版出错
 *
 */
public class ComposeException extends ReaderException {

    public ComposeException(String msg) {
        super(msg);
    }

}
