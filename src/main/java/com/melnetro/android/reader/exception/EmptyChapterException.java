/*
 * Because it extends ComposeException, a handler that catches layout errors also catches this one.
 */
package com.melnetro.android.reader.exception;

public class EmptyChapterException extends ComposeException {

	public EmptyChapterException(String msg) {
		super(msg);
	}
}
