/*
 * Check failure that carries the server's business status code alongside the message, readable
 * through getCode.
 */
package com.melnetro.android.core.network;

import com.bravadex.android.network.checker.CheckException;

public class TBBusinessException extends CheckException {
    private String mCode;

    public TBBusinessException(String aCode, String aMessage) {
        super(aMessage);
        this.mCode = aCode;
    }

    public String getCode() {
        return this.mCode;
    }
}
