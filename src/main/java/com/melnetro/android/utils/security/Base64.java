/*
 * Thin pass-through to android.util.Base64: each method forwards its arguments unchanged, so
 * flags, output and any IllegalArgumentException on bad decode input are those of the platform
 * class.
 */
package com.melnetro.android.utils.security;

/**
 * Base64 编解码，flags 取值与 {@link android.util.Base64} 相同（如 2 = NO_WRAP，8 = URL_SAFE）
 */
public final class Base64 {
    private Base64() {
    }

    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return android.util.Base64.decode(input, flags);
    }

    public static byte[] decode(String input, int flags) {
        return android.util.Base64.decode(input, flags);
    }
}
