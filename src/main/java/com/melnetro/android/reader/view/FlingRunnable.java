/*
 * Base runnable for page-turn fling animations that owns a decelerating Scroller. Running it calls
 * endFling, which force-finishes the scroller. Unless the subclass reports a touch cancel,
 * endFling then marks the animation ended and calls the resetCurrentBitmap hook, which subclasses
 * may override.
 */
package com.melnetro.android.reader.view;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public abstract class FlingRunnable<T> implements Runnable {
    protected static final int MIN_ANIMATION_DURATION = 200;
    protected static final int SCROLL_ANIMATION_DURATION = 350;
    protected static final int TOUCH_ANIMATION_DURATION = 350;
    protected int mLastFlingX;
    protected int mLastFlingY;
    protected Scroller mScroller;
    protected IViewRefresh mViewRefresh;
    private boolean isAnimationEnd = false;

    public FlingRunnable(Context context, IViewRefresh viewRefresh, T scrollerFling) {
        this.mViewRefresh = viewRefresh;
        this.mScroller = new Scroller(context, new DecelerateInterpolator());
    }

    /**
     * Call before starting a new fling, so that an earlier posted run of this runnable cannot end
     * the new animation early; it also clears the end flag.
     */
    protected void startCommon() {
        this.isAnimationEnd = false;
        this.mViewRefresh.removeCallbacks(this);
    }

    public void run() {
        endFling();
    }

    protected void endFling() {
        this.mScroller.forceFinished(true);
        if (!isTouchCancel()) {
            this.isAnimationEnd = true;
            resetCurrentBitmap();
        }
    }

    protected void resetCurrentBitmap() {
    }

    protected abstract boolean isTouchCancel();

    public void abortAnimation() {
        this.mScroller.abortAnimation();
    }

    public Scroller getScroller() {
        return this.mScroller;
    }
}
