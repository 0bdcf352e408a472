/*
 * Callback interface that extends ReadViewTouchListener with access to OpenGL page rendering. It
 * covers page bitmaps, the curl renderer, curl meshes for the single, left and right pages, the
 * current GL model, render requests and the interpolation helper. The touch handlers use
 * getCurrentBitmap to draw the pressed or normal button background. getNextBitmap and getPreBitmap
 * redeclare methods of the parent interface.
 */
package com.melnetro.android.reader.view.opengl.event;

import android.graphics.Bitmap;

import com.melnetro.android.reader.view.opengl.CurlMesh;
import com.melnetro.android.reader.view.opengl.CurlRenderer;
import com.melnetro.android.reader.view.opengl.GLInterpolationHelper;
import com.melnetro.android.reader.view.opengl.model.GLModel;

/**
 * Touch事件回调
 */
public interface GLReadViewTouchListener extends ReadViewTouchListener{

    /**
     * Description: 获取当前页面的Bitmap
     * 
     * @return
     */
    Bitmap getCurrentBitmap();

    /**
     * Description: 获取下一页面的Bitmap
     * 
     * @return
     */
    @Override
    Bitmap getNextBitmap();

    /**
     * Description: 获取前一页面的Bitmap
     * 
     * @return
     */
    @Override
    Bitmap getPreBitmap();

    CurlRenderer getCurlRender();

    CurlMesh getPageCurl();

    void setPageCurl(CurlMesh mPageCurl);

    GLModel getCurrentGLModel();

    void requestRender();

    boolean isRenderLeftPage();

    CurlMesh getLeftPageCurl();

    void setLeftPageCurl(CurlMesh mLeftPageCurl);

    CurlMesh getRightPageCurl();

    void setRightPageCurl(CurlMesh mRightPageCurl);

    void updateCurrentBitmapFromModel();

    void setFixdYcoordinate(boolean isFixdYcoordinate);

    GLInterpolationHelper getGLInterpolationHelper();

    void dealOnSimulateAnimationEnd();

    boolean isBackSimulateRoll();

}
