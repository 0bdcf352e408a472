/*
 * Signals a response whose error the adapter already showed to the user.
 */
package com.melnetro.android.core.network;

public class ResponseDealtException extends TBBusinessException {
    public ResponseDealtException(String aCode, String aMessage) {
        super(aCode, aMessage);
    }
}
