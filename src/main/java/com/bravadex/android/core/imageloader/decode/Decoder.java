/*
 * Turns a stream plus caller-supplied data into a Result object.
 */
package com.bravadex.android.core.imageloader.decode;

import java.io.InputStream;

public interface Decoder {
    Result decode(Object data, InputStream inputStream);
}
