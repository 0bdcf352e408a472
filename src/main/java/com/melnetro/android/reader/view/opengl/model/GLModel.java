/*
 * Holds the four corner vertices of a page quad and their texture coordinates, which subclasses
 * read when they build their vertex buffers. The constructor maps the whole texture. setMargins
 * then cuts off the bottom margin and, in landscape, switches to a rotated mapping in which the
 * right margin becomes the lower texture-x bound. Subclasses must regenerate their buffers after
 * the mapping changes, because they copy the values when they build. mMiddleX and mMiddleY are
 * stored values that callers set and read, and clearData resets only the first.
 */
package com.melnetro.android.reader.view.opengl.model;

import com.melnetro.android.reader.view.opengl.CurlMesh;
import com.melnetro.android.utils.LogUtils;

/**
 * Description: 翻页时使用的对页面的绘制数据的实现类.<br>
 *
 * 这个类主要管理Vertex对象的数目,以及纹理的映射范围(全映射或者部分映射)
 * 全映射是竖屏模式下.即原始页面是矩形,目标也是矩形. 部分映射是横屏模式下,
 * 原始页面是矩形但是实际映射中,只是需要矩形的一部分,而目标是个平行四边形
 */
public class GLModel {
    private static final String TAG = "GLModel";
    /**
     * Kept only for callers through the getter and setter; it is reset to 0 by clearData.
     */
    private float mMiddleX = 0f;
    private float mMiddleY = 0f;

    /** 原始页面的顶点数目,不变 */
    protected final CurlMesh.Vertex mRectangle[] = new CurlMesh.Vertex[4];

    /** 横屏时底部纹理的映射y值,原始值是1 */
    protected float mBottomYTexture = 1f;

    /** 横屏时底部纹理的映射x值,原始值是0 */
    protected float mLeftTexture = 0f;

    public GLModel() {
        initRectangle();
    }

    /**
     * 初始化矩形 <br> Description:<br>
     */
    private void initRectangle() {
        for (int i = 0; i < 4; ++i) {
            mRectangle[i] = new CurlMesh.Vertex();
        }
        // The starting mapping covers the full texture, from (0,0) at the top-left to (1,1) at the
        // bottom-right.
        setTexCoords(0.0f, 0.0f, 1.0f, 1.0f);
    }

    /**
     * Description: 设置纹理映射,这里的x,y虽说是模型的坐标值,但是这是GLView的第一象限的坐标系,x与y
     * 代表的范围都是(0,1.0f),故名映射
     * <br>
     *
     * 对于模型的映射,总是左上角是0,0,右下角是1.0f,1.0f
     * 左上角-----------右上角
     * 左下角-----------右下角
     * 顶点位置的序号与纹理面的位置映射关系是:0(左上),1(左下),2(右上),3(右下)
     */
    protected void setTexCoords(float left, float top, float right, float bottom) {
        mRectangle[0].mTexX = left;
        mRectangle[0].mTexY = top;

        mRectangle[1].mTexX = left;
        mRectangle[1].mTexY = bottom;

        mRectangle[2].mTexX = right;
        mRectangle[2].mTexY = top;

        mRectangle[3].mTexX = right;
        mRectangle[3].mTexY = bottom;
    }

    /**
     * Description: 设置纹理映射关系,横屏时使用<br>
     *
     * 对于模型的纹理映射关系,总是左上角是0,0,右下角是1.0f,1.0f
     * 此处纹理旋转了90度
     * 右上角-----------左上角
     * 右下角-----------左下角
     * 但是顶点位置的序号与纹理面的位置映射关系是:0(左上),1(左下),2(右上),3(右下)
     */
    protected void setLandTexCoords(float left, float top, float right, float bottom) {
        // The screen's top edge (vertices 0 and 2) samples texture x = right, and its bottom edge
        // samples x = left, so texture y runs across the screen from left to right.
        mRectangle[0].mTexX = right;
        mRectangle[0].mTexY = top;

        mRectangle[1].mTexX = left;
        mRectangle[1].mTexY = top;

        mRectangle[2].mTexX = right;
        mRectangle[2].mTexY = bottom;

        mRectangle[3].mTexX = left;
        mRectangle[3].mTexY = bottom;
    }

    /**
     *
     * Description: 设置页边距.
     *
     * <br>
     *
     * 底部和右边需要在纹理坐标 0 - 1 中设置一定的间距.<br>
     * @param : marginBottom
     *            底部间距占整个页面的百分比
     * @param : marginRight
     *            横屏模式下,右边间距占整个页面的百分比
     * @param : isLandScape
     * 是否是横屏模式
     */
    public void setMargins(float marginBottom, float marginRight, boolean isLandScape) {
        // Example: marginBottom 0.1 gives 0.9, so only texture y from 0 to 0.9 is shown.
        mBottomYTexture = 1f - marginBottom; // 纹理可用部分的底部y值为 (1 - marginBottom)

        // In landscape this becomes the lower texture-x bound, so the x range [marginRight, 1] is
        // sampled; in portrait it is stored but not used here.
        mLeftTexture = marginRight;

        if (isLandScape) {
            setLandTexCoords(mLeftTexture, 0.0F, 1f, mBottomYTexture);
            LogUtils.d(TAG, "横屏时底部纹理映射：" + mLeftTexture + " ,横屏时右边的间距mBottomYTexture：" + mBottomYTexture);
        } else {
            // 这句反映了将纹理长方形Y方向不能用的部分给去掉了
            setTexCoords(0.0F, 0.0F, 1f, mBottomYTexture);
        }
    }

    /**
     * @return the mMiddleX
     */
    public float getMiddleX() {
        return mMiddleX;
    }

    /**
     * @param middle
     *            the mMiddleX to set
     */
    public void setMiddleX(float middle) {
        this.mMiddleX = middle;
    }

    /**
     * @return the mMiddleY
     */
    public float getMiddleY() {
        return mMiddleY;
    }

    /**
     * @param middle
     *            the mMiddleY to set
     */
    public void setMiddleY(float middle) {
        this.mMiddleY = middle;
    }

    /**
     * Resets only mMiddleX; mMiddleY and the texture mapping are left as they are.
     */
    public void clearData() {
        mMiddleX = 0f;

    }
}
