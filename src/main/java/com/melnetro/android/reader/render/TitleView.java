/*
 * Draws the chapter name from RenderData at the page's left and top margins, cutting it short with
 * an ellipsis when it does not fit between the side margins.
 */
package com.melnetro.android.reader.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.melnetro.android.reader.paint.ReaderPaint;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.readerlib.R;

/**
 * 正文标题渲染view
 */
public class TitleView extends BaseRenderView {

    public TitleView(Context context, IReaderRender readerRender) {
        super(context, readerRender);
    }

    @Override
    public void draw(ReaderPaint paint, Canvas canvas, RenderData renderData) {
        // 实现章节标题的绘制
        paint.changeStyleToTop();
        String chapterName = renderData.getName();
        if (TextUtils.isEmpty(chapterName)) {
            return;
        }

        int titleEllipsisLength = ReaderUtils.getStringWidth(paint, mContext.getString(R.string.ellipsis));

        // The ellipsis width is reserved up front so the appended ellipsis still fits within the
        // margins.
        int screenWidth = mReaderRender.getPageWidth() - mReaderRender.getMarginLeft() - mReaderRender.getMarginRight()
                - titleEllipsisLength;

        chapterName = adjustTextWithEllipsis(paint, chapterName, screenWidth);
        Rect textBounds = new Rect();
        paint.getTextBounds(chapterName, 0, chapterName.length(), textBounds);

        canvas.save();

        // 旋转canvas
        mReaderRender.rotateCanvas(canvas);

        // textBounds.top is negative for glyphs above the baseline, so subtracting it places the
        // top of the text at the top margin.
        canvas.drawText(chapterName, mReaderRender.getMarginLeft(), mReaderRender.getMarginTop() - textBounds.top,
                paint);

        canvas.restore();
    }

    /*
    这里是处理一个计算文字长度，当文字超过一定长度给加省略号的逻辑
     */
    private String adjustTextWithEllipsis(Paint paint, String text, int screenWidth) {
        int widthSum = 0;
        if (text == null || (text.length() <= 0)) {
            return text;
        }

        int len = text.length();
        float[] widths = new float[len];
        paint.getTextWidths(text, widths);
        // Per-character widths are rounded up and summed; for example, widths of 30 with a limit
        // of 100 reach 120 at j = 3, which keeps three characters and appends the ellipsis.
        for (int j = 0; j < len; j++) {
            widthSum += (int) Math.ceil(widths[j]);

            if (widthSum >= screenWidth) {
                text = text.substring(0, j) + mContext.getString(R.string.ellipsis);
                break;
            }
        }

        return text;
    }

}
