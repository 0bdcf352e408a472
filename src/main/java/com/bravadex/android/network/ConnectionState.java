/*
 * Integer codes for connection states, from idle (0) through finish (4).
 */
package com.bravadex.android.network;

public class ConnectionState {
    public static final int IDLE = 0;

    public static final int START = 1;

    public static final int UPLOADING = 2;

    public static final int DOWNLOADING = 3;

    public static final int FINISH = 4;
}
