/*
 * Draws a prompt page. It places an optional bitmap at the page centre and the tip text centred
 * horizontally below the centre. When RenderData asks for it, a TipTitleView is drawn one font
 * height above the text's baseline.
 */
package com.melnetro.android.reader.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.melnetro.android.reader.paint.ReaderPaint;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.readerlib.R;

public class PromptView extends BaseRenderView {

    private TipTitleView mTipTitleView;
    private int mGapHeight;

    public PromptView(Context context, IReaderRender render) {
        super(context, render);

        //title
        mTipTitleView = new TipTitleView(context, render);

        // The gap below the centre reuses the pay button height dimension.
        mGapHeight = context.getResources().getDimensionPixelSize(R.dimen.page_pay_button_height);

    }


    @Override
    public void draw(ReaderPaint pagePaint, Canvas canvas, RenderData renderData) {
        // Returns without drawing if the canvas, data or paint is null.
        if (canvas == null || renderData == null || pagePaint == null) {
            return;
        }
        // The tip style is set before any measuring, so measureText widths match the drawn text.
        pagePaint.changeStyleToTip();
        canvas.save();
        mReaderRender.rotateCanvas(canvas);
        Bitmap promptBitmap = renderData.getPromptLocalBitmap();
        if (promptBitmap != null) {
            int bitmapWidth = promptBitmap.getWidth();
            int bitmapHeight = promptBitmap.getHeight();
            // The bitmap is centred. A 200px-wide bitmap on a 1080px page starts at x = 440.
            int startX = mReaderRender.getPageWidth() / 2 - bitmapWidth / 2;
            int startY = mReaderRender.getPageHeight() / 2 - bitmapHeight / 2;
            canvas.drawBitmap(promptBitmap, startX, startY, pagePaint);
        }

        String tipText = renderData.getPromptText();
        // The baseline starts a gap below the centre. When text is present it is raised by a
        // margin, so with centre 960, gap 120 and margin 40 it ends at 1040.
        int startY = mReaderRender.getPageHeight() / 2 + mGapHeight;
        if (!TextUtils.isEmpty(tipText)) {
            int startX = (int) (mReaderRender.getPageWidth() - pagePaint.measureText(tipText)) / 2;
            startY -= mContext.getResources().getDimensionPixelSize(R.dimen.page_tip_margin_bottom_loading);
            canvas.drawText(tipText, startX, startY, pagePaint);
        }
        // Rotation is undone before the title is drawn; the title is handed a start Y in page
        // coordinates.
        canvas.restore();

        if (renderData.isDrawPromptTipTitle()) {
            // When the tip text is empty, startY stays at centre + gap, so the title is still
            // placed relative to that point.
            int topViewStartY = startY - ReaderUtils.getFontHeight(pagePaint.getTextSize());
            //draw title
            if (mTipTitleView != null) {
                mTipTitleView.setStartY(topViewStartY);
                mTipTitleView.draw(pagePaint, canvas, renderData);
            }
        }
    }

}
