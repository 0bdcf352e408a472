/*
 * Integer codes marking whether a request succeeded or failed.
 */
package com.bravadex.android.network;

public class ConnectionStage {
    public static final int REQUEST_SUCCESS = 1;
    public static final int REQUEST_FAILED = 2;
}
