/*
 * Draws a filled button with a centred label, then a TipView starting at the button's top, then a
 * TipTitleView starting where the tip ends. The button rectangle is built once in the constructor
 * from the page size and stored in RenderData under "pay_button_key". hasClickBuyButton reads that
 * stored rect back, while hasClickRetryButton tests the field. drawBtnBg repaints only the button
 * area into a supplied bitmap for pressed and released looks.
 */
package com.melnetro.android.reader.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.text.TextUtils;

import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.reader.paint.ReaderPaint;
import com.melnetro.android.readerlib.R;

public class FunctionButtonView extends BaseButtonView {

    /**
     * Used as the stroke width, as the outward clip margin in drawBtnBg, and, halved, as the inset
     * of the pressed fill.
     */
    private float mRectEdgeWidth;
    private int mButtonRadian;
    /**
     * Re-read from the theme on every draw.
     */
    private int mBorderColor;

    private int mPayButtonWidth;
    private int mPayButtonHeight;

    /**
     * Set by setButtonRect, first from initData inside the constructor, and read by every draw and
     * hit test.
     */
    private RectF buttonRecF = null;

    //button下面的文字
    private TipView mTipView;

    private TipTitleView mTipTitleView;


    public FunctionButtonView(Context context, IReaderRender render) {
        super(context, render);

        mTipView = new TipView(context, render);
        mTipTitleView = new TipTitleView(context, render);
        // initData loads the button size before setButtonRect uses it, and it takes page size and
        // RenderData from the render at construction time.
        initData();
    }


    private void initData() {
        Resources resources = mContext.getResources();
        mRectEdgeWidth = resources.getDimensionPixelSize(R.dimen.line_height_one);
        mButtonRadian = resources.getDimensionPixelSize(R.dimen.button_radian);

        mPayButtonWidth = resources.getDimensionPixelSize(R.dimen.page_pay_button_width);
        mPayButtonHeight = resources.getDimensionPixelSize(R.dimen.page_pay_button_height);

        // The arguments go height first, matching setButtonRect's parameter order.
        setButtonRect(mReaderRender.getPageHeight(), mReaderRender.getPageWidth(), mReaderRender.getRenderData());
    }


    @Override
    protected boolean clickOnButtonRegion() {
        // Always reports no hit; callers test touches with hasClickBuyButton and
        // hasClickRetryButton instead.
        return false;
    }

    @Override
    public void draw(ReaderPaint paint, Canvas canvas, RenderData renderData) {

        canvas.save();
        paint.setAntiAlias(true);

        // Reading the theme on each draw lets a theme change show on the next frame.
        setButtonBorderColor();
        paint.setColor(mBorderColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(mRectEdgeWidth);

        // This inner save scopes the rotation, so the restore after the label undoes it before the
        // tip views draw. The outer save is restored last.
        canvas.save();
        mReaderRender.rotateCanvas(canvas);
        canvas.drawRect(buttonRecF, paint);
        paint.setStyle(Paint.Style.FILL);

        paint.changeStyleToButton();

        String text = renderData.getButtonText();
        // The label is centred on the page. A 200px label on a 1080px page starts at 440.
        int txtStartX = (int) (mReaderRender.getPageWidth() - paint.measureText(text)) / 2;

        // This is (ascent - top) - (bottom - descent), the gap above the ascent minus the gap
        // below the descent. Subtracting it offsets that imbalance.
        int fixGapBump =
                (int) (paint.getFontMetrics().ascent - paint.getFontMetrics().top - (paint.getFontMetrics().bottom - paint.getFontMetrics().descent));
        // Baseline = button top + (button height + text size) / 2 - bump. With top 1020, height
        // 120 and size 40, that is 1100 - bump.
        canvas.drawText(text, txtStartX, buttonRecF.top + (mPayButtonHeight + paint.getTextSize()) / 2 - fixGapBump, paint);
        canvas.restore();

        // The tip view is handed the button's top edge as its start.
        mTipView.setStartY((int) buttonRecF.top);
        mTipView.draw(paint, canvas, renderData);

        // The title starts wherever the tip view reports its drawing ended.
        int startY = mTipView.getNextStartY();

        mTipTitleView.setStartY(startY);
        mTipTitleView.draw(paint, canvas, renderData);
        canvas.restore();

    }


    private void setButtonBorderColor() {
        ThemeInfo theme = ReaderSettings.getInstance(mContext).getTheme();
        mBorderColor = mContext.getResources().getColor(theme.getBuyButtonNormalBorderColor());
    }


    public void setButtonRect(int pageHeight, int pageWidth, RenderData renderData) {
        // The button is centred horizontally, with its top one button height below the vertical
        // centre. A 1080x1920 page with a 600x120 button gives left 240, top 1020, right 840 and
        // bottom 1140.
        int leftX = (pageWidth - mPayButtonWidth) / 2;
        int topY = (pageHeight - mPayButtonHeight) / 2 + mPayButtonHeight;
        buttonRecF = new RectF();
        buttonRecF.left = leftX;
        buttonRecF.top = topY;
        buttonRecF.right = pageWidth - leftX;
        buttonRecF.bottom = topY + mPayButtonHeight;

        //添加点击区域
        renderData.setRectF("pay_button_key", buttonRecF);

    }

    public boolean hasClickBuyButton(float x, float y) {
        RectF rectF = mReaderRender.getRenderData().getRectF("pay_button_key");
        // Needs a stored rect and a pay-button state. Edges are excluded because all comparisons
        // are strict.
        return rectF != null && mReaderRender.getRenderData().isPayButton()
                && x < rectF.right && x > rectF.left && y > rectF.top && y < rectF.bottom;
    }

    public boolean hasClickRetryButton(float x, float y) {
        // Needs retry state and uses the field rect, with the same strict edge test.
        return mReaderRender.getRenderData().isRetryButton() && x < buttonRecF.right && x > buttonRecF.left && y > buttonRecF.top && y < buttonRecF.bottom;
    }

    public void drawBtnBg(Bitmap mLoadingBtnBitmap, boolean isActionDown, int borderColor, ReaderPaint pagePaint, RenderData renderData) {
        // Returns without drawing when the paint is missing or the bitmap is missing or recycled.
        if (pagePaint == null || mLoadingBtnBitmap == null || mLoadingBtnBitmap.isRecycled()) {
            return;
        }

        pagePaint.setColor(borderColor);
        Canvas btnCanvas = new Canvas(mLoadingBtnBitmap);
        btnCanvas.save();
        mReaderRender.rotateCanvas(btnCanvas);
        // The clip reaches mRectEdgeWidth beyond each side so the whole border area is redrawn.
        btnCanvas.clipRect(buttonRecF.left - mRectEdgeWidth, buttonRecF.top - mRectEdgeWidth,
                buttonRecF.right + mRectEdgeWidth, buttonRecF.bottom + mRectEdgeWidth);
        //首先清空
        btnCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // After the area is cleared to transparent, the page background is repainted inside the
        // clip.
        mReaderRender.drawBackground(btnCanvas);
        // When pressed, a fill inset by half the edge width is drawn first, and the full button
        // rect is filled over it.
        if (isActionDown) {
            pagePaint.setStyle(Paint.Style.FILL);
            float half = mRectEdgeWidth / (float) 2.0;
            RectF rect = new RectF(buttonRecF.left + half, buttonRecF.top + half, buttonRecF.right - half, buttonRecF.bottom - half);
            btnCanvas.drawRect(rect, pagePaint);

        }
        pagePaint.setColor(borderColor);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setStrokeWidth(mRectEdgeWidth);
        btnCanvas.drawRect(buttonRecF, pagePaint);

        pagePaint.setStyle(Paint.Style.FILL);
        btnCanvas.restore();

        float buttonTop = buttonRecF.top;
        pagePaint.changeStyleToButton();
        // The label colour comes from ReaderRender rather than from the paint's previous colour.
        pagePaint.setColor(ReaderRender.getBuyButtonTextColor(mContext));

        String text = renderData.getButtonText();
        // An empty label skips the text, leaving only the background.
        if (!TextUtils.isEmpty(text)) {
            float textPx = pagePaint.measureText(text);
            int txtStartX = (int) (mReaderRender.getPageWidth() - textPx) / 2;
            int fixGapBump =
                    (int) (pagePaint.getFontMetrics().ascent - pagePaint.getFontMetrics().top - (pagePaint.getFontMetrics().bottom - pagePaint.getFontMetrics().descent));
            btnCanvas.save();
            // The rotation was undone by the earlier restore, so it is applied again for the
            // label.
            mReaderRender.rotateCanvas(btnCanvas);
            // This uses the same baseline formula as draw, so the label does not shift between
            // drawn and pressed states.
            btnCanvas.drawText(text, txtStartX, (mPayButtonHeight + pagePaint.getTextSize()) / 2 + buttonTop - fixGapBump, pagePaint);
            btnCanvas.restore();
        }

    }

}
