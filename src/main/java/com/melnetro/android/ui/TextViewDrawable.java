package com.melnetro.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView whose left drawable stays next to the text: with centred gravity the drawable and the
 * text are centred together instead of the drawable sitting at the left edge.
 */
public class TextViewDrawable extends TextView {

    public TextViewDrawable(Context context) {
        super(context);
    }

    public TextViewDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewDrawable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        boolean centred = (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
        if (left != null && centred && getLineCount() <= 1) {
            // The text is already centred in the room right of the drawable, which is where it
            // belongs; only the drawable moves right, next to it.
            float textWidth = getPaint().measureText(getText().toString());
            int drawableWidth = left.getIntrinsicWidth();
            float available = getWidth() - getPaddingLeft() - getPaddingRight();
            int offset = (int) Math.max(0, (available - textWidth - drawableWidth - getCompoundDrawablePadding()) / 2);
            left.setBounds(offset, 0, offset + drawableWidth, left.getIntrinsicHeight());
        }
        super.onDraw(canvas);
    }
}
