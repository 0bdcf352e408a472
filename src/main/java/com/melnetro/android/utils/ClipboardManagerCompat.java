package com.melnetro.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板
 */
public class ClipboardManagerCompat {
    private final ClipboardManager mClipboardManager;

    private ClipboardManagerCompat(Context context) {
        mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardManagerCompat newInstance(Context context) {
        return new ClipboardManagerCompat(context.getApplicationContext());
    }

    public void setText(CharSequence text) {
        if (mClipboardManager != null) {
            mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public CharSequence getText() {
        if (mClipboardManager == null || !mClipboardManager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = mClipboardManager.getPrimaryClip();
        return clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).getText() : null;
    }
}
