/*
 * Draws the decorations of a reader page onto bitmaps supplied by the reader view: the background,
 * title bar, bottom bar with battery and time, prompt text and buy or retry buttons, with the set
 * chosen by the page's DrawType. For each page, callers first call prepareAndGetCloneRenderData
 * and then pass the returned clone to drawDecoratorView. Battery and time come from broadcast
 * receivers registered in onResume and removed in onPause. They are written into the shared
 * RenderData, after which the view is asked to redraw the bottom, which refreshBottomView paints
 * from that live data. Page size and margins come from ReaderSettings, and setCanvasRotateOption
 * can replace the page size.
 */
package com.melnetro.android.reader.render;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.reader.paint.ReaderPaint;
import com.melnetro.android.reader.receiver.BatterChangedListener;
import com.melnetro.android.reader.receiver.BatteryInfoReceiver;
import com.melnetro.android.reader.receiver.TimeChangedListener;
import com.melnetro.android.reader.receiver.TimeReceiver;
import com.melnetro.android.reader.util.DateFormatUtils;
import com.melnetro.android.reader.view.IReaderView;

/**
 * ClassName：ReaderRender
 * Description：阅读器渲染的具体实现
 */

public class ReaderRender implements IReaderRender, BatterChangedListener, TimeChangedListener {

    private Context mContext;
    private IReaderView mReaderView;
    /**
     * Set by registerBatteryChangedReceiver and cleared to null once unregistered, so a second
     * onPause skips it.
     */
    private BatteryInfoReceiver mBatteryInfoReceiver;
    private TimeReceiver mTimeReceiver;

    /**
     * Live data shared with the broadcast callbacks: battery and time are written here and
     * refreshBottomView draws from it, while page drawing works on clones.
     */
    private final RenderData mRenderData;
    private final ReaderSettings mReaderSettings;
    /**
     * Last non-null theme given to setBackgroundTheme; drawBtnBg reads its border colors from it,
     * and the constructor sets it from ReaderSettings.
     */
    private ThemeInfo mTheme;
    private TitleView mTitleView;
    private BottomView mBottomView;
    private PromptView mPromptView;
    private FunctionButtonView mButtonView;

    /**
     * The page paint draws buttons, prompts and the refreshed bottom strip; the decorator paint is
     * used by drawTop and drawBottom. onDestroy releases both.
     */
    private ReaderPaint mPagePaint;
    private ReaderPaint mDecoratorPaint;

    /* 页面绘制 */
    private Canvas mPageCanvas = new Canvas();
    /* 电池和时间更新时，重绘底部 */
    private Canvas mBottomCanvas = new Canvas();

    /* Canvas的旋转的类型，1表示旋转90度 */
    private int mCanvasRotate = 0;
    /**
     * Start as the settings page size and are replaced by setCanvasRotateOption; button rectangles
     * are laid out from these.
     */
    private int mPageWidth;
    private int mPageHeight;

    public ReaderRender(Context context, RenderData renderData, IReaderView readerView) {
        mContext = context;
        mRenderData = renderData;
        mReaderView = readerView;
        mReaderSettings = ReaderSettings.getInstance(context);
        mPageWidth = mReaderSettings.getPageWidth();
        mPageHeight = mReaderSettings.getPageHeight();

        mPagePaint = new ReaderPaint(context);
        mDecoratorPaint = new ReaderPaint(context);

        setBackgroundTheme(mReaderSettings.getTheme());
    }

    /**
     * Only rotate == 1 turns on the turn in rotateCanvas; the button rectangles are recomputed at
     * once against the shared data so hit tests match the new page size.
     */
    public void setCanvasRotateOption(int rotate, int pageWidth, int pageHeight) {
        mCanvasRotate = rotate;
        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
        getButtonView().setButtonRect(mPageHeight, mPageWidth, mRenderData);
    }

    /**
     * Each part view is created on first use and keeps this renderer as its host, through which it
     * can read page size, margins and data.
     */
    private TitleView getTitleView() {
        if (mTitleView == null) {
            mTitleView = new TitleView(mContext, this);
        }
        return mTitleView;
    }

    private BottomView getBottomView() {
        if (mBottomView == null) {
            mBottomView = new BottomView(mContext, this);
        }
        return mBottomView;
    }

    private PromptView getPromptView() {
        if (mPromptView == null) {
            mPromptView = new PromptView(mContext, this);
        }
        return mPromptView;
    }

    private FunctionButtonView getButtonView() {
        if (mButtonView == null) {
            mButtonView = new FunctionButtonView(mContext, this);
        }
        return mButtonView;
    }

    @Override
    public void drawBackground(Canvas canvas) {
        // A nonzero SDK color overrides the theme; a theme color that resolves to 0 (fully
        // transparent) draws nothing, leaving the bitmap's pixels as they are.
        int sdkInnerBgColor = mReaderSettings.getSDKInnerBgColor();
        if (sdkInnerBgColor != 0) {
            canvas.drawColor(sdkInnerBgColor);
        } else {
            // The theme is read from settings on each call, not from mTheme.
            ThemeInfo mThemeInfo = mReaderSettings.getTheme();
            int bgColor = mContext.getResources().getColor(mThemeInfo.getBgColor());
            if (bgColor != 0) {
                canvas.drawColor(bgColor);
            }
        }
    }

    @Override
    public void setBackgroundTheme(ThemeInfo theme) {
        // A null theme is ignored, so mTheme keeps the last valid one.
        if (theme == null) {
            return;
        }
        mTheme = theme;
    }

    @Override
    public void drawTop(Canvas canvas, RenderData renderData) {
        getTitleView().draw(mDecoratorPaint, canvas, renderData);
    }

    @Override
    public void drawBottom(Canvas canvas, RenderData renderData) {
        getBottomView().draw(mDecoratorPaint, canvas, renderData);
    }

    @Override
    public RenderData prepareAndGetCloneRenderData(@NonNull RenderData renderData) {
        DrawType drawType = renderData.getDrawType();
        if (drawType != null) {
            // Only the failure, pay and no-network pages carry buttons, so only they get button
            // layout here; it is done on the passed data before cloning so that the clone taken
            // below carries it.
            switch (drawType) {
                case DRAW_BOOKINFO_FAIL_PAGE_TYPE:
                case DRAW_CONTENT_FAIL_PAGE_TYPE:
                case DRAW_PAY_PAGE_TYPE:
                case DRAW_CATALOG_FAIL_PAGE_TYPE:
                case DRAW_NO_NETWORK_PAGE_TYPE:
                    getButtonView().setButtonRect(mPageHeight, mPageWidth, renderData);
                    break;
                default:
                    break;
            }
        }
        // Drawing then works on the copy, whose rectangles are new objects, so later changes to
        // the original do not alter a frame being drawn.
        return renderData.clone();
    }

    @Override
    public void drawDecoratorView(Bitmap normalBitmap, RenderData renderDataClone) {
        // Nothing is drawn if the bitmap is null or recycled or the type is null. Failure and pay
        // pages get the bottom bar and a button but no title, a normal page gets title and bottom,
        // loading shows the prompt alone, an off-shelf book adds the bottom bar, and an empty
        // chapter gets all three.
        if (normalBitmap != null && !normalBitmap.isRecycled() && mPagePaint != null
                && renderDataClone.getDrawType() != null) {
            // The type and the drawn values are both read from the clone.
            DrawType drawType = renderDataClone.getDrawType();
            // The one reused page canvas is rebound to this bitmap, so each call draws into the
            // bitmap it was given last.
            mPageCanvas.setBitmap(normalBitmap);
            switch (drawType) {
                case DRAW_BOOKINFO_FAIL_PAGE_TYPE:
                case DRAW_CONTENT_FAIL_PAGE_TYPE:
                case DRAW_PAY_PAGE_TYPE:
                case DRAW_CATALOG_FAIL_PAGE_TYPE:
                case DRAW_NO_NETWORK_PAGE_TYPE:
                    drawBottom(mPageCanvas, renderDataClone);
                    getButtonView().draw(mPagePaint, mPageCanvas, renderDataClone);
                    break;
                case DRAW_PAGE_TYPE:
                    drawTopAndBottom(renderDataClone);
                    break;
                case DRAW_LOADING_TYPE:
                    getPromptView().draw(mPagePaint, mPageCanvas, renderDataClone);
                    break;
                case DRAW_BOOK_OFFSHELF:
                    drawBottom(mPageCanvas, renderDataClone);
                    getPromptView().draw(mPagePaint, mPageCanvas, renderDataClone);
                    break;
                case DRAW_EMPTY_CHAPTER:
                    drawTopAndBottom(renderDataClone);
                    getPromptView().draw(mPagePaint, mPageCanvas, renderDataClone);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawTopAndBottom(RenderData renderDataClone) {
        drawTop(mPageCanvas, renderDataClone);
        drawBottom(mPageCanvas, renderDataClone);
    }

    @Override
    public void getBitmapWithBackground(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Canvas canvas = new Canvas(bitmap);
            drawBackground(canvas);
        }
    }

    @Override
    public void onResume() {
        // Paired with onPause, which removes what this registers; each call builds new receivers.
        registerBatteryChangedReceiver();
        registerTimeChangedReceiver();
    }

    /**
     * 注册电池电量改变广播
     */
    private void registerBatteryChangedReceiver() {
        mBatteryInfoReceiver = new BatteryInfoReceiver(this);
        // The battery broadcast is sticky, so registering delivers the current level to the
        // receiver right away.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(mBatteryInfoReceiver, iFilter);
    }

    private void unRegisterBatteryChangedReceiver() {
        if (mBatteryInfoReceiver != null) {
            try {
                // The listener is detached before unregistering; any exception here is only
                // logged, so pausing carries on.
                mBatteryInfoReceiver.removeListener();
                mContext.unregisterReceiver(mBatteryInfoReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBatteryInfoReceiver = null;
        }
    }

    /**
     * 注册时间变化广播(精确到每分钟)
     */
    private void registerTimeChangedReceiver() {
        mTimeReceiver = new TimeReceiver(this);
        // ACTION_TIME_TICK arrives once a minute and is only delivered to receivers registered in
        // code, as here.
        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        mContext.registerReceiver(mTimeReceiver, timeFilter);
    }

    private void unRegisterTimeChangedReceiver() {
        if (mTimeReceiver != null) {
            try {
                mTimeReceiver.removeListener();
                mContext.unregisterReceiver(mTimeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        unRegisterBatteryChangedReceiver();
        unRegisterTimeChangedReceiver();
    }

    @Override
    public void onDestroy() {
        // Only the paints are released here; the receivers are removed in onPause.
        if (mPagePaint != null) {
            mPagePaint.release();
        }

        if (mDecoratorPaint != null) {
            mDecoratorPaint.release();
        }
    }

    @Override
    public void onChanged(float percent) {
        // An unchanged level returns early, so repeated broadcasts cause no bottom redraw.
        if (mRenderData.getBatteryPercent() == percent) {
            return;
        }
        mRenderData.setBatteryPercent(percent);
        // With no view the new level is still stored and shows on the next bottom draw.
        if (mReaderView != null) {
            mReaderView.redrawBottom();
        }
    }

    @Override
    public void onTimeChanged() {
        // The time is formatted once here and stored in the shared data, which the bottom bar
        // reads when it is redrawn.
        String curTime = DateFormatUtils.getCurrentTimeString(DateFormatUtils.DateFormatType.FORMAT_11);
        mRenderData.setCurrentFormatTime(curTime);
        if (mReaderView != null) {
            mReaderView.redrawBottom();
        }
    }

    @Override
    public void refreshBottomView(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // A separate canvas lets the bottom strip be redrawn without rebinding mPageCanvas; it
            // draws from the live mRenderData, not a clone, so fresh battery and time values
            // appear.
            mBottomCanvas.setBitmap(bitmap);
            getBottomView().draw(mPagePaint, mBottomCanvas, mRenderData);
        }
    }

    @Override
    public boolean hasClickBuyButton(float x, float y) {
        // Hit tests rely on the rectangles laid out through setButtonRect.
        return getButtonView().hasClickBuyButton(x, y);
    }

    @Override
    public boolean hasClickRetryButton(float x, float y) {
        return getButtonView().hasClickRetryButton(x, y);
    }

    @Override
    public void drawBtnBg(Bitmap bitmap, boolean pressed, RenderData renderData) {
        int btnBorderColor;
        // Pressed and normal states differ only in border color, which is a resource id resolved
        // to a color below.
        if (pressed) {
            btnBorderColor = mTheme.getBuyButtonPressBorderColor();
        } else {
            btnBorderColor = mTheme.getBuyButtonNormalBorderColor();
        }
        btnBorderColor = mContext.getResources().getColor(btnBorderColor);
        getButtonView().drawBtnBg(bitmap, pressed, btnBorderColor, mPagePaint, renderData);
    }

    @Override
    public RenderData getRenderData() {
        return mRenderData;
    }

    @Override
    public int getPageWidth() {
        return mPageWidth;
    }

    @Override
    public int getPageHeight() {
        return mPageHeight;
    }

    @Override
    public int getMarginLeft() {
        return mReaderSettings.getMarginLeft();
    }

    @Override
    public int getMarginRight() {
        return mReaderSettings.getMarginRight();
    }

    @Override
    public int getMarginTop() {
        return mReaderSettings.getMarginTop();
    }

    @Override
    public int getBottomHeight() {
        return mReaderSettings.getBottomHeight();
    }

    /**
     * Only the value 1 means rotated; any other value leaves the canvas unchanged.
     */
    private boolean isCanvasRotate90() {
        return mCanvasRotate == 1;
    }

    @Override
    public void rotateCanvas(Canvas canvas) {
        // Shifting right by the bitmap width W and then turning 90 degrees clockwise maps a point
        // (x, y) to (W - y, x); for example, the origin lands at (W, 0), so the content fills the
        // bitmap instead of falling past its left edge.
        if (canvas != null && isCanvasRotate90()) {
            canvas.translate(mReaderSettings.getBitmapWidth(), 0);
            canvas.rotate(90);
        }
    }

    /**
     * These static helpers resolve their colors from the current settings theme on every call, so
     * they follow theme changes and need no instance.
     */
    public static int getTopAndBottomTextColor(Context context) {
        ThemeInfo themeInfo = ReaderSettings.getInstance(context).getTheme();
        return context.getResources().getColor(themeInfo.getReaderOtherColor());
    }

    public static int getTipTextColor(Context context) {
        ThemeInfo themeInfo = ReaderSettings.getInstance(context).getTheme();
        return context.getResources().getColor(themeInfo.getTipColor());
    }

    public static int getBuyButtonTextColor(Context context) {
        ThemeInfo themeInfo = ReaderSettings.getInstance(context).getTheme();
        return context.getResources().getColor(themeInfo.getBuyButtonTextColor());
    }

    public static int getBuyTitleTextColor(Context context) {
        ThemeInfo themeInfo = ReaderSettings.getInstance(context).getTheme();
        return context.getResources().getColor(themeInfo.getTipTitleColor());
    }
}
