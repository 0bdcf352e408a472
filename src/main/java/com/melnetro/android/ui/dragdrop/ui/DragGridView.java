/*
 * Lets a grid's items be reordered by touch. A long click captures the item's view into a bitmap
 * and hands it to the DragLayout. Each later move repositions that picture, and when the finger
 * enters another cell the IDragAdapter is asked to swap the items and redraw. mDragPosition holds
 * the dragged item's cell and is INVALID_POSITION when no drag runs, which sends touches back to
 * the ordinary GridView handling. A drag starts only after setDragLayout and with an adapter
 * implementing IDragAdapter.
 */
package com.melnetro.android.ui.dragdrop.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.melnetro.android.ui.dragdrop.DragLayout;
import com.melnetro.android.ui.dragdrop.IDragAdapter;

/**
 * GridView whose items can be reordered: a long press lifts an item (its picture follows the finger
 * in the {@link DragLayout}) and moving over another cell moves the item there.
 */
public class DragGridView extends GridView {
    private DragLayout mDragLayout;
    private int mDragPosition = AdapterView.INVALID_POSITION;
    private float mTouchOffsetX;
    private float mTouchOffsetY;
    private float mLastX;
    private float mLastY;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    public void setDragLayout(DragLayout dragLayout) {
        mDragLayout = dragLayout;
    }

    private IDragAdapter getDragAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof IDragAdapter ? (IDragAdapter) adapter : null;
    }

    private boolean startDrag(View view, int position) {
        IDragAdapter adapter = getDragAdapter();
        if (adapter == null || mDragLayout == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        mDragPosition = position;
        // mLastX/mLastY come from the latest touch event, so the offset is where the finger sits
        // inside the pressed cell. For example, cell left 100 and finger at 130 give 30, and a
        // later finger x of 200 puts the picture at grid left + 170.
        mTouchOffsetX = mLastX - view.getLeft();
        mTouchOffsetY = mLastY - view.getTop();
        // Adding the grid's own left and top turns grid coordinates into the coordinates of the
        // grid's parent, which match the DragLayout's when it is that parent.
        mDragLayout.startDrag(bitmap, getLeft() + view.getLeft(), getTop() + view.getTop());
        adapter.setDraggedPositioin(position);
        adapter.update();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mLastX = ev.getX();
        mLastY = ev.getY();
        if (mDragPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        IDragAdapter adapter = getDragAdapter();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            mDragLayout.moveDrag(getLeft() + mLastX - mTouchOffsetX, getTop() + mLastY - mTouchOffsetY);
            int target = pointToPosition((int) mLastX, (int) mLastY);
            if (adapter != null && target != AdapterView.INVALID_POSITION && target != mDragPosition) {
                adapter.swap(mDragPosition, target);
                // The drag follows the item to its new cell, so further moves over that cell do
                // nothing and the next swap starts from there; dragging item 2 over cell 5 calls
                // swap(2, 5) and then tracks 5.
                mDragPosition = target;
                adapter.setDraggedPositioin(target);
                adapter.update();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDragPosition = AdapterView.INVALID_POSITION;
            mDragLayout.stopDrag();
            if (adapter != null) {
                adapter.setDraggedPositioin(-1);
                adapter.update();
            }
            return true;
        default:
            return true;
        }
    }
}
