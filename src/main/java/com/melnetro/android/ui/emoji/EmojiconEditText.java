/*
 * Edit text that draws emoji keys in its content as images and takes insert and backspace commands
 * from the emoji keyboard. Each text change rescans only the changed range through
 * EmojiconHandler, and insertEmoji and deleteEmoji send their edits through an InputConnection
 * that is made once and then cached, so they take the same path as typed input.
 */
package com.melnetro.android.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.melnetro.android.AppConfig;

public class EmojiconEditText extends EditText {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private int mEmojiconSize;
    private InputConnection mInputConnection;

    public EmojiconEditText(Context context) {
        super(context);
        init();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The default image size in pixels is the current text size, truncated to an int;
        // setEmojiconSize can override it.
        this.mEmojiconSize = (int) getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (DEBUG) {
            Log.d("EmojiconEditText", "text = " + text + ",  start = " + start + ",  lengthBefore = " + lengthBefore + ", lengthAfter = " + lengthAfter);
        }
        // Scans start up to start plus lengthAfter. For a pure deletion lengthAfter is 0, so end
        // equals start: addEmojis then rescans the whole text when start is 0 and does nothing
        // otherwise.
        int end = start + lengthAfter;
        EmojiconHandler.addEmojis(getContext(), getText(), this.mEmojiconSize, start, end);
    }

    public void setEmojiconSize(int pixels) {
        this.mEmojiconSize = pixels;
    }

    public void insertEmoji(final String emoji) {
        if (this.mInputConnection == null) {
            this.mInputConnection = onCreateInputConnection(new EditorInfo());
        }
        if (this.mInputConnection != null) {
            // A newCursorPosition of 1 leaves the cursor just after the inserted text.
            this.mInputConnection.commitText(emoji, 1);
        }
    }

    public void deleteEmoji() {
        if (this.mInputConnection == null) {
            this.mInputConnection = onCreateInputConnection(new EditorInfo());
        }
        if (this.mInputConnection != null) {
            // Only the down event is sent.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            KeyEvent downEvent = KeyEvent.changeFlags(event, event.getFlags() | KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            this.mInputConnection.sendKeyEvent(downEvent);
        }
    }
}
