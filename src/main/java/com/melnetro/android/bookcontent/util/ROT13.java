/*
 * Shifts Latin letters by 13 places and keeps case. Applying it twice gives back the input.
 */
package com.melnetro.android.bookcontent.util;

/**
 * ROT13：拉丁字母在字母表中循环移动 13 位，其余字符不变；两次变换还原原文。
 */
public class ROT13 {

    public static String rot13(String text) {
        // Null input gives null output.
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 'a' && c <= 'z') {
                // For 'n': 13 plus 13 is 26, and 26 mod 26 is 0, giving 'a'. 'b' gives 'o'.
                c = (char) ('a' + (c - 'a' + 13) % 26);
            } else if (c >= 'A' && c <= 'Z') {
                c = (char) ('A' + (c - 'A' + 13) % 26);
            }
            builder.append(c);
        }
        return builder.toString();
    }
}
