// Stand-in for the Taobao SSO SDK's SSOException (not served): a failed SSO login and its code.
package com.taobao.android.sso.v2.launch.exception;

public class SSOException extends Exception {
    /** The login was cancelled or gave no result. */
    public static final int CANCELLED = 504;
    /** The Taobao app is not installed. */
    public static final int APP_NOT_INSTALLED = 404;

    private final int code;

    public SSOException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
