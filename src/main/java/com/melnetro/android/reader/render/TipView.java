/*
 * Draws the tip text from RenderData centered horizontally, a resource margin above the Y set by
 * setStartY. It then records a position one font height higher, which getNextStartY returns for
 * whatever is drawn next.
 */
package com.melnetro.android.reader.render;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.melnetro.android.reader.paint.ReaderPaint;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.readerlib.R;

/**
 * 付费小提示view
 */
public class TipView extends BaseRenderView {

    private int mStartY;
    private int mNextStartY;

    public TipView(Context context, IReaderRender readerRender) {
        super(context, readerRender);
    }

    @Override
    public void draw(ReaderPaint paint, Canvas canvas, RenderData renderData) {
        paint.changeStyleToTip();
        String promptText = renderData.getTipText();
        int payTipY = mStartY - mContext.getResources().getDimensionPixelSize(
                R.dimen.page_pay_tip_margin_bottom);

        if (!TextUtils.isEmpty(promptText)) {
            int payTipX = (int) (mReaderRender.getPageWidth() - paint.measureText(promptText)) / 2;

            canvas.save();

            mReaderRender.rotateCanvas(canvas);

            canvas.drawText(promptText, payTipX, payTipY, paint);
            canvas.restore();
        }

        // Computed even when the tip text is empty, so getNextStartY still steps up one line from
        // the margin-adjusted start.
        mNextStartY = payTipY - ReaderUtils.getFontHeight(paint.getTextSize());
    }

    public void setStartY(int startY) {
        this.mStartY = startY;
    }

    public int getNextStartY() {
        return mNextStartY;
    }

}
