/*
 * Horizontal page-scroll animation for smooth mode. startUsingDistance runs a Scroller from 0 to
 * minus the distance. Each run adds the change since the previous frame to the handler's move
 * offset, posts a redraw and reposts itself until the Scroller finishes, then calls endFling.
 */
package com.melnetro.android.reader.view;

import android.content.Context;
import android.widget.Scroller;

import com.melnetro.android.reader.api.ReaderSettings;

public class SmoothFlingRunnable extends FlingRunnable<ISmoothScrollerFling> {

    private Context mContext;
    private ISmoothScrollerFling mScrollerFling;

    public SmoothFlingRunnable(Context context, IViewRefresh viewRefresh, ISmoothScrollerFling scrollerFling) {
        super(context, viewRefresh, scrollerFling);
        this.mContext = context;
        mScrollerFling = scrollerFling;
    }

    @Override
    public void run() {
        int curX;
        Scroller scroller = mScroller;
        boolean more = scroller.computeScrollOffset();
        curX = scroller.getCurrX();
        // Example with distance 300: the Scroller moves from 0 towards -300, each delta is
        // positive, and over the whole animation moveX grows by 300.
        int delta = mLastFlingX - curX;
        if (delta != 0) {
            mScrollerFling.setMoveX(mScrollerFling.getMoveX() + (delta));
            mViewRefresh.postInvalidate();
        }

        if (more) {
            mLastFlingX = curX;
            mViewRefresh.post(this);
        } else {
            endFling();
        }
    }

    public void startByTouch(int distanceX) {
        startUsingDistance(distanceX, 350);
    }

    public void startUsingDistance(int distanceX, final int during) {
        // A zero distance returns before startCommon, so there is no animation and no endFling.
        if (distanceX == 0) {
            return;
        }
        startCommon();
        mLastFlingX = 0;
        // Duration scales with the share of page width: with width 1080, distance 540 and during
        // 350 give 175 ms, raised to the 200 ms minimum, while a full 1080 gives 350 ms.
        mScroller.startScroll(0, 0, -distanceX, 0, Math.max(200, Math.abs(distanceX) * during / ReaderSettings.getInstance(mContext).getPageWidth()));
        mViewRefresh.post(this);

    }

    public void startByScroll(int distanceX) {
        // 使用一样的方法.
        startUsingDistance(distanceX, 350);
    }

    @Override
    protected void endFling() {
        super.endFling();
    }

    @Override
    protected void resetCurrentBitmap() {
        mScrollerFling.updateCurrentBitmap();
    }

    @Override
    protected boolean isTouchCancel() {
        return mScrollerFling.isTouchCancel();
    }
}
