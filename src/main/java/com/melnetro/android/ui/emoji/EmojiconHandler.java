/*
 * Keeps a process-wide map from bracketed keys to drawables, and marks each registered key found
 * in a Spannable with an EmojiconSpan so it draws as an image. The map is static and shared by all
 * callers, so putEmoji and clear affect every later scan at once. Matches whose key is not in the
 * map stay plain text.
 */
package com.melnetro.android.ui.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.AppConfig;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmojiconHandler {
    private static HashMap<String, Drawable> sEmojiMap = new HashMap<>();
    /**
     * One or more word characters inside square brackets; the whole match, brackets included, is
     * the map key.
     */
    private static Pattern sPattern = Pattern.compile("\\[\\w+\\]");

    private EmojiconHandler() {
    }

    public static void putEmoji(String key, Drawable value) {
        if (key != null) {
            // A repeated key replaces the earlier drawable.
            sEmojiMap.put(key, value);
        }
    }

    public static void clear() {
        sEmojiMap.clear();
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize) {
        // An end of -1 selects the whole text.
        addEmojis(context, text, emojiSize, 0, -1);
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize, int start, int end) {
        Drawable drawable;
        if (!TextUtils.isEmpty(text)) {
            if (sEmojiMap.isEmpty()) {
                EmojiManager.getInstance().loadEmojiInfos();
            }
            int textLengthToProcess = 0;
            CharSequence subText = null;
            // Three cases: an end at or below 0 scans all text; an end past start scans that
            // slice, and textLengthToProcess shifts match offsets back into the full text; any
            // other range scans nothing. E.g. start 2 and end 9 on "ab[smile]" match 0 to 7 in the
            // slice and span 2 to 9.
            if (end <= 0) {
                subText = text;
                textLengthToProcess = 0;
            } else if (end > start) {
                subText = text.subSequence(start, end);
                textLengthToProcess = start;
            }
            if (subText != null) {
                Matcher matcher = sPattern.matcher(subText);
                while (matcher.find()) {
                    String key = matcher.group();
                    if (!TextUtils.isEmpty(key) && (drawable = sEmojiMap.get(key)) != null) {
                        if (AppConfig.DEBUG) {
                            Log.d("EmojiconHandler", " find the emoji drawable, key = " + key);
                        }
                        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is
                        // not pulled into the image.
                        text.setSpan(new EmojiconSpan(drawable, emojiSize), matcher.start() + textLengthToProcess, matcher.end() + textLengthToProcess, 33);
                    }
                }
            }
        }
    }
}
