/*
 * Shows every adapter item as a plain child and rebuilds all of them when the adapter reports a
 * change or a setter runs. fillViews is the one path: it clears the layout, asks for a fresh view
 * per position, adds the gap margin and click hook, then adds the child.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import com.melnetro.android.utils.Utility;

/**
 * LinearLayout that shows every item of an Adapter as a child (no scrolling, no recycling) and
 * rebuilds them when the adapter's data changes. With an item click listener set, each child's
 * click goes to it.
 */
public class AdapterLinearLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(AdapterLinearLayout parent, View view, int position);
    }

    private Adapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    /** Gap between items, in dp. */
    private int mSpace;
    /**
     * Both callbacks rebuild every child, since nothing is recycled or updated in place.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public AdapterLinearLayout(Context context) {
        super(context);
    }

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        // Unregistering stops the old adapter from rebuilding this layout after it is replaced.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Click hooks are set only while children are built, so a rebuild is needed to reach the
        // existing children.
        fillViews();
    }

    public void setSpace(int space) {
        mSpace = space;
        fillViews();
    }

    private void fillViews() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int spacePx = Utility.dip2px(getContext(), mSpace);
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            // A null convertView makes the adapter build a new view for every position on every
            // rebuild.
            View child = mAdapter.getView(i, null, this);
            // LinearLayout params the child already carries are reused and changed in place;
            // anything else is replaced by defaults.
            LayoutParams lp = child.getLayoutParams() instanceof LayoutParams ? (LayoutParams) child.getLayoutParams()
                    : generateDefaultLayoutParams();
            // Every item but the first gets the gap before it: three vertical items with space 8
            // give items 1 and 2 a top margin of 8dp in pixels, overwriting any top margin they
            // had.
            if (i > 0 && spacePx > 0) {
                if (getOrientation() == VERTICAL) {
                    lp.topMargin = spacePx;
                } else {
                    lp.leftMargin = spacePx;
                }
            }
            if (mOnItemClickListener != null) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(AdapterLinearLayout.this, v, position);
                    }
                });
            }
            addView(child, lp);
        }
    }
}
