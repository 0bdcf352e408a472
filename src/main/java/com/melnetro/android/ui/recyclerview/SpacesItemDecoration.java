package com.melnetro.android.ui.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space (left, top, right, bottom) around every item, plus extra space before the
 * first and after the last item of the adapter along the list's direction.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    /** Direction of the extra first/last space. */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final RecyclerView.Adapter mAdapter;
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;
    private int mOrientation = HORIZONTAL;
    private int mFirstSpace;
    private int mEndSpace;

    public SpacesItemDecoration(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    public SpacesItemDecoration(int left, int top, int right, int bottom) {
        mAdapter = null;
        setSpaces(left, top, right, bottom);
    }

    public void setRightSpace(int right) {
        mRight = right;
    }

    public void setSpaces(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    /**
     * @param orientation {@link #HORIZONTAL}: left of the first, right of the last item;
     *                    {@link #VERTICAL}: above the first, below the last.
     */
    public void setFirstAndEndAddSpace(int orientation, int firstSpace, int endSpace) {
        mOrientation = orientation;
        mFirstSpace = firstSpace;
        mEndSpace = endSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mLeft, mTop, mRight, mBottom);
        int position = parent.getChildAdapterPosition(view);
        int count = mAdapter != null ? mAdapter.getItemCount() : state.getItemCount();
        if (position == 0) {
            if (mOrientation == VERTICAL) {
                outRect.top += mFirstSpace;
            } else {
                outRect.left += mFirstSpace;
            }
        }
        if (position >= 0 && position == count - 1) {
            if (mOrientation == VERTICAL) {
                outRect.bottom += mEndSpace;
            } else {
                outRect.right += mEndSpace;
            }
        }
    }
}
