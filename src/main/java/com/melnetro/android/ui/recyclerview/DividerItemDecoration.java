/*
 * Reserves room after each list item and paints a divider drawable in it: along the bottom of
 * items in a vertical list, along the right side in a horizontal one. getItemOffsets and onDraw
 * both ask hasDivider, so an item gets a gap exactly when it gets a divider. Both use dividerSize
 * for the thickness. The margin shortens the divider at both ends across the list without changing
 * the reserved gap.
 */
package com.melnetro.android.ui.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider drawable between the items of a list, inset by a margin at both ends; headers and
 * footers of an {@link ExtendRecyclerView} can be left without one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LIST = 0;
    /**
     * Any orientation value other than VERTICAL_LIST is handled as a horizontal list.
     */
    public static final int VERTICAL_LIST = 1;

    private final Drawable mDivider;
    private final int mOrientation;
    private int mMargin;
    private boolean mIgnoreHeaderAndFooter;

    public DividerItemDecoration(Context context, int orientation, int drawableRes) {
        mDivider = context.getResources().getDrawable(drawableRes);
        mOrientation = orientation;
    }

    public void setMargin(int margin) {
        mMargin = margin;
    }

    public void setIgnoreHeaderAndFooter(boolean ignore) {
        mIgnoreHeaderAndFooter = ignore;
    }

    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        // A view with no adapter position, such as one being removed, gets neither a gap nor a
        // divider.
        if (position < 0) {
            return false;
        }
        if (mIgnoreHeaderAndFooter && parent instanceof ExtendRecyclerView) {
            ExtendRecyclerView list = (ExtendRecyclerView) parent;
            return !list.isHeader(position) && !list.isFooter(position);
        }
        return true;
    }

    private int dividerSize() {
        int size = mOrientation == VERTICAL_LIST ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
        // A drawable without an intrinsic size reports -1, as a plain color does, so the divider
        // falls back to one pixel.
        return size > 0 ? size : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null || !hasDivider(parent, view)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, dividerSize());
        } else {
            outRect.set(0, 0, dividerSize(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL_LIST) {
                // Follows the child's bottom margin and translation so the divider moves with an
                // animating item; e.g. bottom 200, bottomMargin 8 and translationY 2.4 give a top
                // of 210.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft() + mMargin, top,
                        parent.getWidth() - parent.getPaddingRight() - mMargin, top + dividerSize());
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop() + mMargin, left + dividerSize(),
                        parent.getHeight() - parent.getPaddingBottom() - mMargin);
            }
            mDivider.draw(c);
        }
    }
}
