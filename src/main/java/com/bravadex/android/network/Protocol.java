package com.bravadex.android.network;

public class Protocol {

    /**
     * An obsolete plaintext framing that does not use persistent sockets by default.
     */
    public static final String HTTP_1_0 = com.squareup.okhttp.Protocol.HTTP_1_0.toString();

    /**
     * A plaintext framing that includes persistent connections.
     */
    public static final String HTTP_1_1 = com.squareup.okhttp.Protocol.HTTP_1_1.toString();

    /** Chromium's binary-framed protocol that includes header compression, multiplexing multiple
     * requests on the same socket, and server-push. HTTP/1.1 semantics are layered on top.
     */
    public static final String SPDY_3 = com.squareup.okhttp.Protocol.SPDY_3.toString();

    /**
     * The IETF's binary-framed protocol that includes header compression, multiplexing multiple
     * requests on the same socket, and server-push. HTTP/1.1 semantics are layered on HTTP/2.
     */
    public static final String HTTP_2 = com.squareup.okhttp.Protocol.HTTP_2.toString();

}
