/*
 * Builds one DragGridView inside this layout. Every constructor creates the grid, links it back to
 * this layout through setDragLayout, and adds it as a child.
 */
package com.melnetro.android.ui.dragdrop.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.melnetro.android.ui.dragdrop.DragLayout;

public class DragGridViewLayout extends DragLayout {

    private DragGridView mDragGridView;

    public DragGridViewLayout(Context context) {
        super(context);
        init(context);
    }

    public DragGridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragGridViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called after the superclass constructor, so the layout already exists when the grid is
     * linked and added.
     */
    private void init(Context context) {
        mDragGridView = new DragGridView(context);
        mDragGridView.setDragLayout(this);
        addView(mDragGridView);
    }
    
    public DragGridView getDragGridView() {
        return mDragGridView;
    }
}
