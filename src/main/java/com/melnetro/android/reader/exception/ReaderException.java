/*
 * The checked base type for reader errors; every exception shown here extends it and hands its
 * message to Exception.
 */
package com.melnetro.android.reader.exception;

public class ReaderException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * 构造函数
     *
     */
    public ReaderException(String msg) {
        super(msg);
    }
}
