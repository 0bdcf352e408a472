package com.melnetro.android.ui.emoji;

import android.graphics.drawable.Drawable;

/**
 * One emoji of the input panel: its key (the name of its picture), the text it stands for, and the
 * picture. The backspace cell of a page is an EmojiInfo too.
 */
public class EmojiInfo {
    private final String mKey;
    private final String mCharacter;
    private Drawable mDrawable;
    private boolean mIsBackspace;

    public EmojiInfo(String key, String character) {
        mKey = key;
        mCharacter = character;
    }

    public String getKey() {
        return mKey;
    }

    public String getCharacter() {
        return mCharacter;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public boolean isBackspace() {
        return mIsBackspace;
    }

    public void setIsBackspace(boolean isBackspace) {
        mIsBackspace = isBackspace;
    }
}
