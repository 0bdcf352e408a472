/*
 * Checked exception a checker throws to reject a request; it adds only Exception's message and
 * cause constructors.
 */
package com.bravadex.android.network.checker;

public class CheckException extends Exception{

    public CheckException(String detailMessage) {
        super(detailMessage);
    }

    public CheckException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CheckException(Throwable throwable) {
        super(throwable);
    }

}
