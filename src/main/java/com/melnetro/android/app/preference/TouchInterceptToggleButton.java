/*
 * A ToggleButton whose clicks can be vetoed. Before the normal click handling runs, the listener
 * set with setButtonClickListener is asked whether to intercept. A true answer skips the toggle
 * and its click listeners, while the click is still reported as handled.
 */
package com.melnetro.android.app.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class TouchInterceptToggleButton extends ToggleButton {
    
    private OnInterceptClickListener interceptListener;

    public void setButtonClickListener(OnInterceptClickListener l) {
        interceptListener = l;
    }
    
    public TouchInterceptToggleButton(Context context) {
        super(context);
    }
    
    public TouchInterceptToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TouchInterceptToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        if (interceptListener != null && interceptListener.shouldIntercept()) {
            // Returning without calling super leaves the checked state unchanged.
            return true;
        }
        
        return super.performClick();
    }

    public interface OnInterceptClickListener {
        boolean shouldIntercept();
    }
}
