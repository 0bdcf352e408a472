/*
 * Contract a reader view's renderer fulfils: theme and background, top and bottom decorations,
 * page size and margins, button hit tests, canvas rotation for landscape, and lifecycle calls.
 * Render views keep one and call rotateCanvas, drawBackground, the page size getters and
 * getRenderData while drawing.
 */
package com.melnetro.android.reader.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.melnetro.android.reader.model.ThemeInfo;

/**
 * 应用 ReaderView 绘制, ReaderRender 管理ReaderView 绘制方法
 */
public interface IReaderRender {

    void setBackgroundTheme(ThemeInfo themeInfo);

    void drawBackground(Canvas canvas);

    /**
     * 绘制头部 信息
     *
     */
    void drawTop(Canvas canvas, RenderData renderData);

    /**
     * 绘制 底部视图
     *
     */
    void drawBottom(Canvas canvas, RenderData renderData);

    /**
     * 刷新底部电池等图片
     *
     * @param renderBitmap
     */
    void refreshBottomView(Bitmap renderBitmap);

    int getMarginTop();

    int getBottomHeight();

    void drawDecoratorView(Bitmap pageBitmap, RenderData renderData);

    int getMarginLeft();

    int getMarginRight();

    void getBitmapWithBackground(Bitmap bitmap);

    /**
     * 替换 購買按鈕
     *
     * @param loadingBtnBitmap
     * @param isActionDown
     */
    void drawBtnBg(Bitmap loadingBtnBitmap, boolean isActionDown, RenderData renderData);

    /**
     * FunctionButtonView reads the page size in its constructor, so the button position depends on
     * this value being set before that view is created.
     */
    int getPageHeight();

    int getPageWidth();

    RenderData getRenderData();

    RenderData prepareAndGetCloneRenderData(RenderData templateRenderData);

    boolean hasClickBuyButton(float x, float y);

    boolean hasClickRetryButton(float x, float y);

    /**
     * Render views call this after canvas.save() and before drawing, and undo it with restore.
     */
    void rotateCanvas(Canvas canvas);


    void onResume();

    void onPause();

    void onDestroy();

}
