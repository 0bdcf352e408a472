/*
 * Page-curl turning mode. It creates a SimulateFlingRunnable, shares that runnable's Scroller, and
 * installs a SimulateMoveHelper as the turning helper, with this handler supplying paint, touch
 * point, shadow colours, theme and fling runnable. Hardware layer rendering is requested when
 * ReaderUtils reports support, software otherwise, both 500 ms after construction and again from
 * setLayerType. computeScroll copies the Scroller position into the shared touch point on each
 * frame.
 */
package com.melnetro.android.reader.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;
import android.widget.Scroller;

import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.model.IReaderModel;
import com.melnetro.android.reader.render.SimulateMoveHelper;
import com.melnetro.android.reader.util.ReaderUtils;

/**
 * 模拟翻页动画
 */
public class SimulateReaderViewHandler extends NoScrollReaderViewHandler implements ISimulatePageTurning {

    private SimulateFlingRunnable mFlingRunnable;

    private Paint mPaint;


    public SimulateReaderViewHandler(Context context, IViewRefresh viewRefresh, IReaderModel readerModel) {
        super(context, viewRefresh, readerModel);
        mFlingRunnable = new SimulateFlingRunnable(context, viewRefresh, this);
        // Same Scroller object as the fling runnable, so computeScroll follows the animation that
        // the runnable advances.
        mScroller = mFlingRunnable.getScroller();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPageTurningHelper = new SimulateMoveHelper(context);
        mPageTurningHelper.setNeedImpl(this);
        if (ReaderUtils.checkSupportSimulateHardwareLayer()) {
            postDelayedSetViewLayer(viewRefresh, View.LAYER_TYPE_HARDWARE, VIEW_LAYER_DELAY);
        } else {
            postDelayedSetViewLayer(viewRefresh, View.LAYER_TYPE_SOFTWARE, VIEW_LAYER_DELAY);
        }
    }

    @Override
    public Paint getPaint() {
        return mPaint;
    }

    @Override
    public PointF getTouchPoint() {
        return mTouch;
    }

    @Override
    public Scroller getScroller() {
        return mScroller;
    }

    @Override
    public int[] getShadowColor() {
        return ReaderConstant.READ_RIGHT_COLORS;
    }

    @Override
    public int getCurrentSimulationTheme() {
        return ReaderSettings.getInstance(mContext).getTheme().getThemeType();
    }

    @Override
    public float getDownY() {
        return mTouchDownY;
    }

    @Override
    public SimulateFlingRunnable getFlingRunnable() {
        return mFlingRunnable;
    }

    @Override
    public boolean isRollBack() {
        return isRollBack;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mTouch.x = mScroller.getCurrX();
            mTouch.y = mScroller.getCurrY();
            int height = mPageHeight;
            // Keeps the curl point strictly inside the page: with height 1920, y 1919.5 becomes
            // 1919.99 and y 0.4 becomes 1.
            if (mTouch.y >= height - 1)
                mTouch.y = height - epsilon;
            else if (mTouch.y < 1)
                mTouch.y = 1;
            mViewRefresh.postInvalidate();
        }
    }

    @Override
    public void onSettingChanged() {
        mPageTurningHelper.setNeedImpl(this);
    }

    @Override
    public void setWidthAndHeight(int width, int height) {
        super.setWidthAndHeight(width, height);
        // Runs after the superclass has stored the new size; the helper call takes no size
        // arguments.
        mPageTurningHelper.setWideAndHeight();
    }

    @Override
    public void setLayerType(IViewRefresh viewRefresh) {
        if (ReaderUtils.checkSupportSimulateHardwareLayer()) {
            postSetViewLayer(viewRefresh, View.LAYER_TYPE_HARDWARE);
        } else {
            postSetViewLayer(viewRefresh, View.LAYER_TYPE_SOFTWARE);
        }
    }
}
