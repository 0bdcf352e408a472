/*
 * Image span that draws one emoji drawable as a square of a fixed pixel size in place of its text.
 */
package com.melnetro.android.ui.emoji;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

class EmojiconSpan extends DynamicDrawableSpan {
    private Drawable mDrawable;
    private final int mSize;

    public EmojiconSpan(Drawable emojiDrawable, int size) {
        this.mSize = size;
        // A fresh copy from the constant state gets its own bounds, leaving the shared drawable in
        // the map untouched; the drawable must not be null.
        this.mDrawable = emojiDrawable.getConstantState().newDrawable();
    }

    @Override
    public Drawable getDrawable() {
        if (this.mDrawable != null) {
            int size = this.mSize;
            this.mDrawable.setBounds(0, 0, size, size);
        }
        return this.mDrawable;
    }
}
