/*
 * Input filter that caps text by its UTF-8 byte length instead of its character count, so mMax is
 * a byte budget. filter overrides LengthFilter's own check without calling it, and when an
 * insertion does not fit it keeps the longest leading part that does.
 */
package com.melnetro.android.ui.emoji;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.nio.charset.Charset;

public class InputChineseFilter extends InputFilter.LengthFilter {
    public static final int BYTE_COUNT_PER_CHINESE = 3;
    private final int mMax;

    public InputChineseFilter(int max) {
        super(max);
        this.mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int destDeleteCharCount;
        CharSequence destStr = dest.subSequence(dstart, dend);
        if (TextUtils.isEmpty(destStr)) {
            destDeleteCharCount = 0;
        } else {
            destDeleteCharCount = getStringByteLength(destStr);
        }
        CharSequence contentStr = source.subSequence(start, end);
        int contentAddCharCount = TextUtils.isEmpty(contentStr) ? 0 : getStringByteLength(contentStr);
        // Bytes left once the replaced range of dest, from dstart to dend, is gone.
        int freeCount = this.mMax - (getStringByteLength(dest) - destDeleteCharCount);
        if (freeCount <= 0) {
            return "";
        }
        if (freeCount >= contentAddCharCount) {
            // Null tells the framework to accept the source unchanged.
            return null;
        }
        // Shorten the inserted text until its UTF-8 byte length fits
        int newCount = start + freeCount;
        int strCount = source.length();
        // Indices past the end of source are skipped, which happens when start plus freeCount
        // exceeds its length.
        for (int i = newCount; i > start; i--) {
            if (i <= strCount) {
                CharSequence replaceStr = source.subSequence(start, i);
                int replaceCount = getStringByteLength(replaceStr.toString());
                if (replaceCount <= freeCount) {
                    return replaceStr;
                }
            }
        }
        return "";
    }

    public int getStringByteLength(CharSequence chars) {
        if (TextUtils.isEmpty(chars)) {
            return 0;
        }
        return chars.toString().getBytes(Charset.forName("UTF-8")).length;
    }
}
