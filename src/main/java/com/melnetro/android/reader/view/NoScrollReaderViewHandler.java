/*
 * Turns touch gestures into page turns. A gesture runs from ACTION_DOWN to ACTION_UP or
 * ACTION_CANCEL. The first move past the touch slop fixes the direction and asks the model to load
 * that page. On release, the turn goes to the page-turning helper if the page is already loaded.
 * Otherwise isNextChapter stays set, and onNextPageLoaded or onPreviousPageLoaded starts the turn
 * when the load finishes. onDraw paints according to the chosen direction. A finger that lands
 * while the scroller is still animating is ignored for the rest of that gesture.
 */
package com.melnetro.android.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.melnetro.android.core.statistics.ReaderStatisticsUtils;
import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.model.IReaderModel;
import com.melnetro.android.reader.render.SimulateMoveHelper;
import com.melnetro.android.reader.util.ReaderUtils;

/**
 * Handles touch and drawing for tap and drag page turns.
 */
public class NoScrollReaderViewHandler extends ReaderViewHandler implements ISmoothScrollerFling {
    /**
     * Set on release: true when a drag ended moving against the direction it started in, so the
     * turn is undone; a tap always clears it.
     */
    protected boolean isRollBack = false;
    /**
     * True when the finger was lifted before the target page had loaded; the matching load
     * callback then starts the turn and clears this flag. It starts out true.
     */
    private boolean isNextChapter = true;

    /**
     * The dx that fixed this gesture's direction, kept to compare with the final dx on release.
     */
    private float temp_dx;

    public NoScrollReaderViewHandler(Context context,
                                     IViewRefresh viewRefresh,
                                     IReaderModel readerModel) {
        super(context, viewRefresh, readerModel);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Only the simulate helper gets the theme background painted underneath before it draws.
        if (this.mPageTurningHelper instanceof SimulateMoveHelper) {
            canvas.drawColor(this.mResources.getColor(ReaderSettings.getInstance(this.mContext).getTheme().getBgColor()));
        }
        switch (this.mScrollDirection) {
            case ReaderConstant.DIRECTION_NEXT:
                try {
                    this.mPageTurningHelper.nextPage(canvas);
                    return;
                } catch (UnsupportedOperationException e) {
                    // If the helper's drawing throws UnsupportedOperationException on this canvas,
                    // the view is asked to switch to a software layer and this frame is skipped.
                    postSetViewLayer(this.mViewRefresh, View.LAYER_TYPE_SOFTWARE);
                    return;
                }
            case ReaderConstant.DIRECTION_LAST:
                try {
                    this.mPageTurningHelper.lastPage(canvas);
                    return;
                } catch (UnsupportedOperationException e2) {
                    postSetViewLayer(this.mViewRefresh, View.LAYER_TYPE_SOFTWARE);
                    return;
                }
            // No turn in progress: re-read the current page from the model so a replaced page
            // shows up, then draw it alone.
            default:
                this.mCurrentBitmap = this.mReaderModel.getCurrentPage();
                this.mPageTurningHelper.refreshCurrentPage(canvas);
                return;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the scroller still animates, every event is consumed and isNotUpWhenTouch marks
        // the gesture as started mid-animation; its later MOVE events are ignored, and its UP or
        // the next DOWN only clears the mark.
        if (!this.mScroller.isFinished()) {
            this.isNotUpWhenTouch = true;
            return true;
        } else if (this.isWhole && this.isTouchCancel && !this.isMoved) {
            return true;
        } else {
            // lastX/lastY hold this event's position, and preTouchX/Y, updated after the switch,
            // hold the previous one, so their difference is the per-event delta.
            this.lastX = event.getX();
            this.lastY = event.getY();
            acquireVelocityTracker(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.isCanRefresh = false;
                    this.isWhole = false;
                    this.mScrollDirection = ReaderConstant.DIRECTION_VOID;
                    this.mTouch.x = event.getX();
                    this.mTouch.y = event.getY();
                    this.isMoved = false;
                    this.mTouchDownX = event.getX();
                    this.mTouchDownY = event.getY();
                    this.mLastTouchX = this.mTouchDownX;
                    this.moveTouchX = this.mTouchDownX;
                    // A DOWN that follows a mid-animation touch only resets the position fields
                    // and clears the mark; it skips the button hit test.
                    if (this.isNotUpWhenTouch) {
                        this.isNotUpWhenTouch = false;
                        return true;
                    }
                    // Hit-test the buy and retry buttons; while either is pressed, MOVE events are
                    // ignored and the pressed background is shown.
                    this.isBuy = this.mReaderRender.hasClickBuyButton(this.mTouchDownX, this.mTouchDownY);
                    this.isRetry = this.mReaderRender.hasClickRetryButton(this.mTouchDownX, this.mTouchDownY);
                    if (isButtonClicked()) {
                        drawBtnBg(true);
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // This gesture has already been closed, so a second UP or CANCEL is ignored.
                    if (this.isWhole) {
                        return true;
                    }
                    if (this.isNotUpWhenTouch) {
                        this.isNotUpWhenTouch = false;
                        this.isWhole = true;
                        this.flag = true;
                        this.isMoved = false;
                        return true;
                    }
                    // A cancel only releases a pressed button; it never counts as a tap on it.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL && isButtonClicked()) {
                        drawBtnBg(false);
                        this.isBuy = false;
                        this.isRetry = false;
                        this.flag = true;
                        this.isMoved = false;
                        this.isWhole = true;
                        return true;
                    }
                    // When dealButtonClickEvent reports the release as handled, the gesture ends
                    // without a page turn.
                    boolean isBreak = dealButtonClickEvent(event.getX(), event.getY());
                    if (isBreak) {
                        this.flag = true;
                        this.isMoved = false;
                        this.isWhole = true;
                        return true;
                    }
                    // For a drag, the first and last deltas decide whether the turn is reversed,
                    // and the model is told.
                    if (this.isMoved) {
                        notify_Model_WhichPageNeedToRollBack();
                    }
                    // Use the last MOVE position when the UP point jumped 10 px or more away from
                    // it.
                    this.mLastTouchX = getRealX(event.getX());
                    this.mLastTouchY = event.getY();
                    this.mTouch.x = event.getX();
                    this.mTouch.y = event.getY();
                    // No drag: a tap either opens an image region or is sorted by screen area into
                    // menu, previous page or next page.
                    if (!this.isMoved) {
                        this.isRollBack = false;
                        if (checkClickImageRegion(this.mTouch.x, this.mTouch.y)) {
                            return true;
                        }
                        updateDirectionOnClickDifferentArea(ReaderUtils.calcTouchArea((int) this.mLastTouchX, (int) this.mLastTouchY, this.mPageWidth, this.mPageHeight));
                    }
                    // The helper gets the turn only if the gesture was cancelled or the page for
                    // the chosen direction is already loaded; otherwise isNextChapter is set so
                    // the load callback starts the turn later. Example: a tap on the next-page
                    // area clears isNextPageLoaded, so unless the page is reported loaded during
                    // onClick, the else branch runs.
                    if (this.isTouchCancel || ((this.isNextPageLoaded && this.mScrollDirection == ReaderConstant.DIRECTION_NEXT) || (this.isPreviousPageLoaded && this.mScrollDirection == ReaderConstant.DIRECTION_LAST))) {
                        this.mPageTurningHelper.controlTouchPointWhenUp(this.isMoved);
                        if (this.mNeedInvalidate) {
                            this.mViewRefresh.postInvalidate();
                        }
                        this.isNextChapter = false;
                        if (this.isMoved) {
                            ReaderStatisticsUtils.turnSlidWa(this.mScrollDirection);
                        }
                    } else {
                        this.isNextChapter = true;
                    }
                    // Close the gesture: re-arm direction selection for the next drag and mark the
                    // gesture whole.
                    this.flag = true;
                    this.isMoved = false;
                    this.isWhole = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Drags are followed only for a live gesture that did not start mid-animation
                    // and is not pressing a button.
                    if (!this.isWhole && !this.isNotUpWhenTouch && !isButtonClicked()) {
                        this.moveTouchX = event.getX();
                        this.moveTouchY = event.getY();
                        // The slop is measured from the DOWN point on either axis, while dx/dy are
                        // the delta from the previous event and are refreshed only while the
                        // finger is outside the slop.
                        if (Math.abs(this.mTouchDownX - this.moveTouchX) > ((float) this.TOUCH_SLOP) || Math.abs(this.mTouchDownY - this.moveTouchY) > ((float) this.TOUCH_SLOP)) {
                            this.isMoved = true;
                            this.dx = this.lastX - this.preTouchX;
                            this.dy = this.lastY - this.preTouchY;
                        }
                        this.mTouch.x = event.getX();
                        this.mTouch.y = event.getY();
                        // First move past the slop (flag still true): the sign of dx fixes the
                        // direction for the whole gesture. For example, a finger going from x 490
                        // to 480 gives dx -10 and DIRECTION_NEXT, while dx of 0 or more gives
                        // DIRECTION_LAST. The page is requested once and flag is cleared.
                        if (this.isMoved && this.flag) {
                            this.mScrollDirection = this.dx < 0.0f ? ReaderConstant.DIRECTION_NEXT : ReaderConstant.DIRECTION_LAST;
                            this.temp_dx = this.dx;
                            loadData();
                            this.flag = false;
                        }
                        // The helper tracks the finger on every accepted move, but the view only
                        // redraws once the target page is loaded, or for a cancelled gesture.
                        this.mPageTurningHelper.controlTouchPointWhenMove();
                        if (this.isTouchCancel || (this.isMoved && this.mNeedInvalidate && ((this.isNextPageLoaded && this.mScrollDirection == ReaderConstant.DIRECTION_NEXT) || (this.isPreviousPageLoaded && this.mScrollDirection == ReaderConstant.DIRECTION_LAST)))) {
                            this.mViewRefresh.postInvalidate();
                            break;
                        }
                    }
                    break;
            }
            // Only events that reach here update the previous position; the early returns leave it
            // at its older value.
            this.preTouchX = this.lastX;
            this.preTouchY = this.lastY;
            return true;
        }
    }

    /**
     * Maps a tap area to a direction and marks that page as not yet loaded, which makes
     * onTouchEvent leave the turn to the load callback.
     */
    protected void updateDirectionOnClickDifferentArea(ClickAction action) {
        if (action == ClickAction.NEXT_PAGE) {
            this.mScrollDirection = ReaderConstant.DIRECTION_NEXT;
            this.isNextPageLoaded = false;
        } else if (action == ClickAction.MENU) {
            this.mScrollDirection = ReaderConstant.DIRECTION_VOID;
        } else if (action == ClickAction.PREV_PAGE) {
            this.isPreviousPageLoaded = false;
            this.mScrollDirection = ReaderConstant.DIRECTION_LAST;
        }
        // While isLoadingFromLocal is true, page taps only set the direction and onClick is
        // skipped; menu taps always go through.
        if (!this.mReaderModel.isLoadingFromLocal() || action == ClickAction.MENU) {
            onClick(action);
        }
    }

    /**
     * Guards against an UP point that jumps away from the last MOVE: a gap of 10 px or more falls
     * back to the move position. Example: a move at 300 and an up at 315 give 300, while an up at
     * 305 gives 305.
     */
    private float getRealX(float mLastTouchX) {
        if (Math.abs(mLastTouchX - this.moveTouchX) >= 10.0f) {
            return this.moveTouchX;
        }
        return mLastTouchX;
    }

    /**
     * Clears the loaded flag for the chosen direction before asking the model, so the handler
     * waits for the matching callback; DIRECTION_VOID requests nothing.
     */
    private void loadData() {
        if (this.mScrollDirection == ReaderConstant.DIRECTION_NEXT) {
            this.isNextPageLoaded = false;
            this.mReaderModel.loadNextPage();
        } else if (this.mScrollDirection == ReaderConstant.DIRECTION_LAST) {
            this.isPreviousPageLoaded = false;
            this.mReaderModel.loadPreviousPage();
        }
    }

    /**
     * Compares temp_dx, the delta that chose the direction, with dx, the last delta before
     * release. Example: temp_dx 8 (previous page) with dx -3 cancels the previous-page turn, and
     * temp_dx -8 with dx 3 cancels the next-page turn. Deltas of the same sign, or any zero, mean
     * no rollback.
     */
    private void notify_Model_WhichPageNeedToRollBack() {
        if (this.temp_dx > 0.0f && this.dx < 0.0f) {
            this.isRollBack = true;
            this.mReaderModel.loadPageCancel(CancelType.CANCEL_TURN_PRE);
        } else if (this.temp_dx >= 0.0f || this.dx <= 0.0f) {
            this.isRollBack = false;
        } else {
            this.isRollBack = true;
            this.mReaderModel.loadPageCancel(CancelType.CANCEL_TURN_NEXT);
        }
    }

    /**
     * After the base handling, starts the next-page turn if mStartAnimation asked for one or if
     * the finger was lifted before this page arrived (isWhole with isNextChapter). Both flags are
     * then cleared so the turn starts only once.
     */
    public void onNextPageLoaded(boolean needLoading) {
        super.onNextPageLoaded(needLoading);
        if (this.mStartAnimation || (this.isWhole && this.isNextChapter)) {
            startPageTurningAnimation(ReaderConstant.DIRECTION_NEXT);
            this.mStartAnimation = false;
            this.isNextChapter = false;
        }
    }

    /**
     * Same as onNextPageLoaded but for the previous page, done here in full: it marks the page
     * loaded, refreshes the previous and current bitmaps, redraws, then starts a pending turn
     * under the same condition.
     */
    public void onPreviousPageLoaded(boolean needLoading) {
        if (needLoading) {
            this.isCanRefresh = false;
        }
        this.isCanRefresh = true;
        this.isPreviousPageLoaded = true;
        this.mPreBitmap = this.mReaderModel.getPreviousPage();
        this.mCurrentBitmap = this.mReaderModel.getCurrentPage();
        this.mNeedInvalidate = true;
        this.mViewRefresh.postInvalidate();
        if (this.mStartAnimation || (this.isWhole && this.isNextChapter)) {
            startPageTurningAnimation(ReaderConstant.DIRECTION_LAST);
            this.mStartAnimation = false;
            this.isNextChapter = false;
        }
    }

    /**
     * Runs the turn as a tap would. It does nothing while the scroller is animating. Otherwise it
     * moves the touch point to the page edge unless isFlingDown is set, and if the gesture is
     * over, it fixes the direction and lets the helper release from that point.
     */
    private void startPageTurningAnimation(int direction) {
        this.isClickAnimation = true;
        if (this.mScroller.isFinished()) {
            if (!this.isFlingDown) {
                resetPointXY(direction);
            }
            if (this.isWhole) {
                this.mScrollDirection = direction;
                this.mPageTurningHelper.controlTouchPointWhenUp(false);
                if (this.mNeedInvalidate) {
                    this.mViewRefresh.postInvalidate();
                }
            }
        }
    }

    /**
     * Places the synthetic touch at the bottom-left for a previous turn and at the right edge,
     * five-eighths down, for a next turn. Example: a height of 1600 gives y 1599.99 or 1000. Down,
     * last and move X are all set to the same point, so the turn starts with no drag offset.
     */
    private void resetPointXY(int direction) {
        if (direction == ReaderConstant.DIRECTION_LAST) {
            this.mTouch.x = 0.0f;
            this.mTouch.y = ((float) this.mPageHeight) - 0.01f;
            this.mTouchDownX = this.mTouch.x;
            this.mTouchDownY = this.mTouch.y;
        } else if (direction == ReaderConstant.DIRECTION_NEXT) {
            this.mTouch.x = (float) this.mPageWidth;
            this.mTouch.y = (((float) this.mPageHeight) * 5.0f) / 8.0f;
            this.mTouchDownX = this.mTouch.x;
            this.mTouchDownY = this.mTouch.y;
        }
        this.mLastTouchX = this.mTouchDownX;
        this.moveTouchX = this.mTouchDownX;
    }

    /**
     * The model may reset its pages only between gestures and while no animation runs.
     */
    void resetBitmap() {
        if (this.isWhole && this.mScroller.isFinished()) {
            this.mReaderModel.resetBitmap();
        }
    }

    public void setWidthAndHeight(int width, int height) {
        this.mPageWidth = width;
        this.mPageHeight = height;
    }

    public float getMoveX() {
        return this.moveTouchX;
    }

    /**
     * Resets the model's pages and re-reads the current one; ISmoothScrollerFling callers reach it
     * through that interface.
     */
    public void updateCurrentBitmap() {
        this.mReaderModel.resetBitmap();
        this.mCurrentBitmap = this.mReaderModel.getCurrentPage();
    }

    /**
     * True whenever the scroller is finished, including before any turn has started.
     */
    public boolean isAnimationEnd() {
        return this.mScroller.isFinished();
    }

    /**
     * Lets a fling move the X that getMoveX reports; the next DOWN or resetPointXY overwrites it.
     */
    public void setMoveX(float moveTouchX) {
        this.moveTouchX = moveTouchX;
    }
}
