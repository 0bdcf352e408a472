/*
 * A checked ReaderException subtype for failures while opening and parsing a book; it only
 * forwards its message.
 */
package com.melnetro.android.reader.exception;

/**
 * 打开书籍解析出错
 * 
 */
public class OpenBookException extends ReaderException {
	private static final long serialVersionUID = -4693742977168985087L;

	public OpenBookException(String msg) {
		super(msg);
	}
}
