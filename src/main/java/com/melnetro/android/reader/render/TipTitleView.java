/*
 * Draws the name from RenderData as a centered title that ends a resource margin above mStartY.
 * When the name is wider than the page minus a line margin on each side, it is wrapped into
 * several lines. setStartY must be called before draw, because draw moves mStartY itself and never
 * restores it.
 */
package com.melnetro.android.reader.render;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.melnetro.android.reader.paint.ReaderPaint;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.readerlib.R;

/**
 * 构造tips title
 */
public class TipTitleView extends BaseRenderView {

    private int mPayTitleMarginBottom = 0;
    private int mLineMargin = 0;
    private int mStartY;

    public TipTitleView(Context context, IReaderRender readerRender) {
        super(context, readerRender);
        mPayTitleMarginBottom = mContext.getResources().getDimensionPixelSize(
                R.dimen.page_pay_title_margin_bottom);

        mLineMargin = mContext.getResources().getDimensionPixelSize(
                R.dimen.line_margin);
    }

    public void setStartY(int startY) {
        this.mStartY = startY;
    }

    @Override
    public void draw(ReaderPaint paint, Canvas canvas, RenderData renderData) {
        String title = renderData.getName();
        if (TextUtils.isEmpty(title)) {
            return;
        }

        paint.changeStyleToPayTitle();
        int screenWidth = mReaderRender.getPageWidth();
        int oneW = (int) paint.measureText("国");
        int txtWidth = (int) paint.measureText(title);

        // This changes mStartY in place, so a second draw without setStartY starts from the
        // shifted value.
        mStartY -= mPayTitleMarginBottom;

        String ellipsis = "...";
        int renderWidth = screenWidth - mLineMargin * 2;

        //旋转canvas
        canvas.save();
        mReaderRender.rotateCanvas(canvas);

        if (txtWidth > renderWidth) {
            // Number of lines, rounded up; for example, text 1000 wide in 400 gives 2, plus 1 for
            // the remainder, so 3.
            int count = txtWidth / renderWidth;

            int remainder = txtWidth % renderWidth;
            if (remainder != 0) {
                count++;
            }

            // Characters per line, estimated from the measured width of one wide character; for
            // example, 400 / 40 gives 10.
            int viewCount = renderWidth / oneW;
            int index = 0;
            int length = title.length();

            String[] lines = new String[count];
            int height = ReaderUtils.getFontHeight(paint.getTextSize());
            // Lifts the first line so that the last line lands on the margin-adjusted start Y.
            mStartY -= (count - 1) * height;

            for (int i = 0; i < count; i++) {
                int endIndex = (index + viewCount) >= length ? length : (index + viewCount);

                lines[i] = title.substring(index, endIndex);
                // If text remains after the last line and that line holds two or more characters,
                // its final character is replaced by the ellipsis.
                if (i == count - 1 && !title.endsWith(lines[i]) && index < (endIndex - 1)) {
                    lines[i] = title.substring(index, endIndex - 1) + ellipsis;
                }

                index += viewCount;

                int titleLineOneX = (int) (screenWidth - paint.measureText(lines[i])) / 2;
                canvas.drawText(lines[i], titleLineOneX, mStartY, paint);
                mStartY += height;
            }
        } else {
            int titleX = (screenWidth - txtWidth) / 2;
            canvas.drawText(title, titleX, mStartY, paint);
        }

        canvas.restore();
    }
}
