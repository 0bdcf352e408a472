/*
 * Null-tolerant string helpers: null counts as empty, and two nulls are equal.
 */
package com.bravadex.android.network;

/**
 * 字符串工具，可传null
 */
public class Utils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
