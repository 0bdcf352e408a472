/*
 * An IOException subtype that carries only a detail message and adds no state of its own.
 */
package com.bravadex.android.gif;

import java.io.IOException;

/**
 * GIF打开或解码失败，由GifDecoder的native方法及GifDrawable抛出
 */
public class GifIOException extends IOException {

    public GifIOException(String detailMessage) {
        super(detailMessage);
    }
}
