/*
 * Scrolls an AbsListView so that a given position ends at the top. A smooth scroll is posted, and
 * when scrolling goes idle a one-shot listener snaps to the position with setSelection, correcting
 * wherever the smooth scroll stopped.
 */
package com.melnetro.android.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

public final class ScrollPositioner {
    private final AbsListView mAbsListView;
    private OnScrollListenerImpl mOnScrollListener = new OnScrollListenerImpl();

    public ScrollPositioner(AbsListView absListView) {
        mAbsListView = absListView;
    }

    public void smoothScrollToPosition(final int position) {
        final AbsListView view = mAbsListView;
        // Null when the position is not on screen, in which case the scroll always goes ahead.
        final View child = getChildAtPosition(mAbsListView, position);

        if (child != null) {
            if (child.getTop() == 0) {
                return; // 已经到了指定的位置
            } else if (child.getTop() > 0 && !view.canScrollVertically(1)) {
                return; // 已经滚到底部了
            }
        }

        mOnScrollListener.setPosition(position);
        // This replaces any scroll listener the list already had; the helper removes itself on the
        // first idle state.
        view.setOnScrollListener(mOnScrollListener);
        view.post(new Runnable() {
            @Override
            public void run() {
                view.smoothScrollToPositionFromTop(position, 0);
            }
        });
    }

    private static View getChildAtPosition(final AdapterView adapterView, final int position) {
        View view = null;
        if (adapterView != null) {
            // Converts an adapter position to a child index: with first visible position 10,
            // position 12 is child 2.
            int index = position - adapterView.getFirstVisiblePosition();
            if (index >= 0 && index < adapterView.getChildCount()) {
                view = adapterView.getChildAt(index);
            }
        }

        return view;
    }

    private static class OnScrollListenerImpl implements AbsListView.OnScrollListener {
        private int mPosition = 0;

        public void setPosition(int position) {
            mPosition = position;
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Do nothing
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                final AbsListView absListView = view;
                // Removed on the first idle state, so each request snaps only once.
                absListView.setOnScrollListener(null);
                absListView.post(new Runnable() {
                    @Override
                    public void run() {
                        absListView.setSelection(mPosition);
                    }
                });
            }
        }
    }
}
