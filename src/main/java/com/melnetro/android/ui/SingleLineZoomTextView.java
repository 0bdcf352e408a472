/*
 * Shrinks the text size by one pixel per pre-draw pass until the text fits in mLineNumber lines.
 * It tries at most mReOffset steps, then restores the size and stops.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class SingleLineZoomTextView extends TextView {
    private boolean mFinish;
    private int mReOffset = 4;
    private int mCurrentOffset = mReOffset;
    private int mLineNumber = 2;

    public SingleLineZoomTextView(Context context) {
        this(context, null);
    }

    public SingleLineZoomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleLineZoomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * @param offsetPxSize 初始偏移量
     * @param lineNumber 保留行数
     * */
    public void setTextOffset(int offsetPxSize,int lineNumber){
        // Resets the step counter so the new budget applies to later passes.
        mReOffset = offsetPxSize;
        mCurrentOffset = mReOffset;
        mLineNumber = lineNumber;
    }


    private void init() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                boolean result = false;
                int count = getLineCount();
                // Once mReOffset reductions have been made, the size is raised by mReOffset back
                // to where it began and adjusting ends: with offset 4, four 1px cuts are undone
                // together.
                if(!mFinish && mCurrentOffset == 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() + mReOffset);
                    mFinish = true;
                }
                // Returning false cancels this frame, so the next pass sees the line count at the
                // new size.
                if(!mFinish && count > mLineNumber) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1.0f);
                        mCurrentOffset--;
                } else {
                    result = true;
                }
                return result;
            }
        });
    }
}
