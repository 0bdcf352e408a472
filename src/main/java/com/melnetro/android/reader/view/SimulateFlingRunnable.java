/*
 * Drives the page-curl animation: each run advances the shared Scroller and reposts itself until
 * the scroll finishes, then calls endFling. SimulateReaderViewHandler.computeScroll updates the
 * touch point from the same Scroller, and touch-cancel state and bitmap reset are delegated to
 * that handler.
 */
package com.melnetro.android.reader.view;

import android.content.Context;

public class SimulateFlingRunnable extends FlingRunnable<IScrollerFling> {

    private ISmoothScrollerFling mSmoothScrollerFling;

    public SimulateFlingRunnable(Context context, IViewRefresh viewRefresh, ISmoothScrollerFling scrollerFling) {
        super(context, viewRefresh, scrollerFling);
        mSmoothScrollerFling = scrollerFling;
        mViewRefresh = viewRefresh;
    }

    @Override
    public void run() {
        boolean more = mScroller.computeScrollOffset();
        if (more) {
            mViewRefresh.post(this);
        } else {
            endFling();
        }
    }

    @Override
    protected boolean isTouchCancel() {
        return mSmoothScrollerFling.isTouchCancel();
    }

    /**
     * Starts no scroll of its own; it runs startCommon and the frame loop on whatever the Scroller
     * already holds.
     */
    public void startModeBookUsingDistance() {
        startCommon();
        mViewRefresh.post(this);
    }

    @Override
    protected void resetCurrentBitmap() {
        mSmoothScrollerFling.updateCurrentBitmap();
    }
}
