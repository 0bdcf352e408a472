/*
 * A checked ReaderException subtype for SDK initialisation failures; it only forwards its message.
 */
package com.melnetro.android.reader.exception;

public class SDKInitException extends ReaderException {

    public SDKInitException(String msg) {
        super(msg);
    }
}
