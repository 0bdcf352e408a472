/*
 * Smooth page-turning handler built on NoScrollReaderViewHandler. The constructor creates a
 * SmoothFlingRunnable and a SmoothMoveHelper and registers this handler with the helper. It then
 * takes the scroller from the fling runnable, so the runnable and this handler share one Scroller.
 * The getters pass the touch state (down X, last X, dx), the scroller and the fling runnable back
 * to the helper through ISmoothPageTurning.
 */
package com.melnetro.android.reader.view;

import android.content.Context;
import android.view.View;
import android.widget.Scroller;

import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.model.IReaderModel;
import com.melnetro.android.reader.render.SmoothMoveHelper;
import com.melnetro.android.reader.util.ReaderUtils;

public class SmoothReaderViewHandler extends NoScrollReaderViewHandler
        implements ISmoothPageTurning {

    private SmoothFlingRunnable mFlingRunnable;

    public SmoothReaderViewHandler(Context context, IViewRefresh view, IReaderModel readerModel) {
        super(context, view, readerModel);
        // The fling runnable must exist before the next steps, because mScroller is read from it
        // and getFlingRunnable returns it.
        mFlingRunnable = new SmoothFlingRunnable(context, view, this);
        mPageTurningHelper = new SmoothMoveHelper(context);
        mPageTurningHelper.setNeedImpl(this);
        // Sharing the runnable's scroller means getScroller hands the helper the same instance the
        // fling runnable animates.
        mScroller = mFlingRunnable.getScroller();
        
        // Uses a hardware layer when it is supported and a software layer otherwise, applied after
        // VIEW_LAYER_DELAY.
        if (ReaderUtils.checkSupportHardwareLayer()) {
           postDelayedSetViewLayer(view, View.LAYER_TYPE_HARDWARE, VIEW_LAYER_DELAY);
        } else {
           postDelayedSetViewLayer(view, View.LAYER_TYPE_SOFTWARE, VIEW_LAYER_DELAY);
        }
    }
    
    @Override
    public void onSettingChanged() {
        // Registers this handler with the page-turning helper again after a settings change.
        mPageTurningHelper.setNeedImpl(this);
    }

    @Override
    public void setWidthAndHeight(int w, int h) {
        super.setWidthAndHeight(w, h);
        // Runs after the superclass has stored w and h.
        mPageTurningHelper.setWideAndHeight();
    }

    @Override
    public int[] getShadowColor() {
        return ReaderConstant.READ_RIGHT_COLORS;
    }

    @Override
    public Scroller getScroller() {
        return mScroller;
    }

    @Override
    public float getDownX() {
        return mTouchDownX;
    }

    @Override
    public float getLastX() {
        return mLastTouchX;
    }

    @Override
    public SmoothFlingRunnable getFlingRunnable() {
        return mFlingRunnable;
    }

    @Override
    public float getDx() {
        return dx;
    }

    @Override
    public void setLayerType(IViewRefresh view) {
        // Chooses the same layer as the constructor, but posts it without the delay.
        if (ReaderUtils.checkSupportHardwareLayer()) {
            postSetViewLayer(view, View.LAYER_TYPE_HARDWARE);
        } else {
            postSetViewLayer(view, View.LAYER_TYPE_SOFTWARE);
        }
    }
}
