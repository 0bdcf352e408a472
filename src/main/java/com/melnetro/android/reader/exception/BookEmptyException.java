/*
 * A checked ReaderException subtype for empty book content; it only passes its message upward.
 */
package com.melnetro.android.reader.exception;

/**
 * 内容为空异常
 *          
 */
public class BookEmptyException extends ReaderException {

	private static final long serialVersionUID = -4693742977168985087L;

	public BookEmptyException(String msg) {
		super(msg);
	}
}
