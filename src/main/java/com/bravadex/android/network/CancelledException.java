/*
 * Wraps the IOException of a call that Request found cancelled.
 */
package com.bravadex.android.network;

import java.io.IOException;

/**
 * 调用Request方法cancel后，抛出的异常
 */
public class CancelledException extends IOException {
    
    public CancelledException(IOException e) {
        super(e);
    }
}
