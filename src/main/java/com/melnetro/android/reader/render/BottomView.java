/*
 * Draws the footer strip at the bottom of the page. It wipes a band, repaints the background
 * there, then draws the clock beside the battery icon, the reading percentage on the right, and a
 * battery outline filled in proportion to the charge. All sizes are read from dimension resources
 * once, in the constructor. Text and battery share one baseline at pageHeight - mPaddingBottom. A
 * single RectF is reused for the battery body, the fill and the cap.
 */
package com.melnetro.android.reader.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.melnetro.android.reader.paint.ReaderPaint;
import com.melnetro.android.readerlib.R;

/**
 * 底部电量 时间
 */
public class BottomView extends BaseRenderView {

    private int mPaddingLeft;
    private int mPaddingBottom;
    private int mPaddingRight;
    //电池的头部
    private int batteryHeadWidth;
    private int batteryHeadHeight;
    //电池的边框权重
    private int batteryBorderWidth;
    //电池的高度
    private int batteryHeight;
    //电池宽度
    private int batteryWidth;

    /**
     * Offset from the battery body's right edge to the cap's left edge.
     */
    private int mLeftSpace;

    //电池边框
    RectF batteryRectF = new RectF();

    /**
     * Corner radii shared by the body, fill and cap rounded rectangles.
     */
    private float mRectX;
    private float mRectY;

    //--add time margin left

    private int mTimeTextViewMarginLeft;

    /**
     * Baseline x of the clock text, fixed at construction.
     */
    private int mTimeTextViewX;

    public BottomView(Context context, IReaderRender callback) {
        super(context, callback);
        //----init data----
        Resources resources = mContext.getResources();
        mPaddingLeft = resources.getDimensionPixelSize(R.dimen.page_padding_left);
        mPaddingBottom = resources.getDimensionPixelSize(R.dimen.page_padding_bottom);
        mPaddingRight = resources.getDimensionPixelSize(R.dimen.page_padding_right);
        //电池
        batteryHeadWidth = resources.getDimensionPixelSize(R.dimen.page_battery_head_width);
        batteryHeadHeight = resources.getDimensionPixelSize(R.dimen.page_battery_head_height);
        batteryBorderWidth = resources.getDimensionPixelSize(R.dimen.page_battery_border_stroke_width);
        batteryHeight = resources.getDimensionPixelSize(R.dimen.page_battery_border_height);
        batteryWidth = resources.getDimensionPixelSize(R.dimen.page_battery_border_width);
        mLeftSpace = resources.getDimensionPixelSize(R.dimen.screen_x);
        mRectX = resources.getDimensionPixelSize(R.dimen.battery_rect_x);
        mRectY = resources.getDimensionPixelSize(R.dimen.battery_rect_y);

        mTimeTextViewMarginLeft = resources.getDimensionPixelSize(R.dimen.page_time_text_margin_left);
        // The clock starts past the cap's right edge plus a margin. With padding 20, body 40, cap
        // 4 and margin 8 it sits at x = 72.
        mTimeTextViewX = mPaddingLeft + batteryWidth + batteryHeadWidth + mTimeTextViewMarginLeft;
    }

    @Override
    public void draw(ReaderPaint pagePaint, Canvas canvas, RenderData renderData) {
        int pageWide = mReaderRender.getPageWidth();
        int pageHeight = mReaderRender.getPageHeight();
        // Top of the footer band. With page height 1000, bottom padding 20 and bottom height 40 it
        // is 940.
        float startY = pageHeight - mPaddingBottom - mReaderRender.getBottomHeight();

        canvas.save();
        // Rotating before clipping keeps the band in page coordinates in landscape.
        mReaderRender.rotateCanvas(canvas);
        //----去除遮罩效果---
        canvas.clipRect(0, startY, pageWide, pageHeight);
        // The opaque fill wipes stale footer pixels. The clip limits this fill and the following
        // background redraw to the band only.
        canvas.drawColor(Color.argb(255, 0, 0, 0));

        // Both texts are drawn before the battery. drawBattery switches the same paint to STROKE
        // and then FILL, which would change how later text renders.
        pagePaint.changeStyleToBottom();
        //---画背景----
        mReaderRender.drawBackground(canvas);
        drawTime(pagePaint, canvas, pageHeight, renderData);
        drawReadPercent(pagePaint, canvas, renderData, pageWide, pageHeight);
        drawBattery(pagePaint, canvas, pageHeight, renderData);

        // Restoring drops both the rotation and the band clip.
        canvas.restore();
    }

    private void drawReadPercent(ReaderPaint pagePaint, Canvas canvas, RenderData renderData, int pageWide, int pageHeight) {
        String readPercent = renderData.getReadPercentStr();
        int textWide = (int) pagePaint.measureText(readPercent);
        // Right-aligned: x = pageWide - textWide - mPaddingRight, so a 100px label on a 1080px
        // page with padding 20 starts at 960.
        canvas.drawText(readPercent, pageWide - textWide - mPaddingRight, pageHeight - mPaddingBottom, pagePaint);
    }

    private void drawBattery(ReaderPaint pagePaint, Canvas canvas, int pageHeight, RenderData renderData) {
        //----draw battery----
        pagePaint.setStyle(Paint.Style.STROKE);
        pagePaint.setStrokeWidth(batteryBorderWidth);
        pagePaint.setAntiAlias(true);

        //电池边缘线
        batteryRectF.left = mPaddingLeft;
        // The body's bottom sits on the same baseline as the texts.
        batteryRectF.top = pageHeight - mPaddingBottom - batteryHeight;
        batteryRectF.right = mPaddingLeft + batteryWidth;
        batteryRectF.bottom = pageHeight - mPaddingBottom;
        canvas.drawRoundRect(batteryRectF, mRectX, mRectY, pagePaint);

        //--电池容量
        float capacity = (batteryWidth - batteryBorderWidth * 2) * (renderData.getBatteryPercent() / 100.0F);
        pagePaint.setStyle(Paint.Style.FILL);
        // The fill is inset by the border width on the left, top and bottom, so it sits inside the
        // outline.
        batteryRectF.left = mPaddingLeft + batteryBorderWidth;
        batteryRectF.top = pageHeight - mPaddingBottom - batteryHeight + batteryBorderWidth;
        batteryRectF.right = mPaddingLeft + batteryBorderWidth + capacity;
        batteryRectF.bottom = pageHeight - mPaddingBottom - batteryBorderWidth;

        canvas.drawRoundRect(batteryRectF, mRectX, mRectY, pagePaint);
        //---画电池帽子---
        batteryRectF.left = mPaddingLeft + batteryWidth + mLeftSpace;
        // The cap is centred vertically. For body height 20 and cap height 8, it is inset (20 - 8)
        // / 2 = 4 px top and bottom.
        batteryRectF.top = pageHeight - mPaddingBottom - batteryHeight + (batteryHeight - batteryHeadHeight) / 2;
        batteryRectF.right = mPaddingLeft + batteryWidth + batteryHeadWidth;
        batteryRectF.bottom = pageHeight - mPaddingBottom - (batteryHeight - batteryHeadHeight) / 2;
        canvas.drawRoundRect(batteryRectF, mRectX, mRectY, pagePaint);
    }


    private void drawTime(ReaderPaint pagePaint, Canvas canvas, int pageHeight, RenderData renderData) {
        String time = renderData.getCurrentFormatTime();
        // The baseline matches the battery bottom, so the text is aligned to the icon's lower
        // edge.
        canvas.drawText(time, mTimeTextViewX, pageHeight - mPaddingBottom, pagePaint);
    }


}
