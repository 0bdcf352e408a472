/*
 * Produces two kinds of page-turn geometry: a page split into two textured quads that move with
 * the turn progress, and a shadow strip with a colour gradient. caculateTranslateData picks the
 * landscape or portrait layout by reading the corner mapping set through GLModel.setMargins, fills
 * a 48-float array, and copies it into a new direct buffer. getShadowBuffer builds six coloured
 * vertices for a strip whose left edge is at middleX. The static SPLIT_COUNT gap is shared by all
 * instances and is set on each translate call. clearSmoothData drops the vertex data, so
 * initSmoothData must run before the next calculation fills the buffer again.
 */
package com.melnetro.android.reader.view.opengl.model;

import android.graphics.Color;

import com.melnetro.android.utils.Utility;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Description: 翻页时使用对于阴影的绘制数据的实现类. <br>
 *
 */
public class GLSmoothModel extends GLModel {
    private static final String TAG = "GLSmoothModel";

    /**
     * Width of the shadow strip in pixels; getShadowBuffer divides it by the view width to get a
     * fraction of the screen.
     */
    private static final int SPLITE_HEIGHT = 30;

    /**
     * ARGB value: black with alpha 0x44, about 0.27 once divided by 255.
     */
    private static final int TOP_SHADOW_COLOR = 0x44000000;

    /**
     * Fully transparent, so the shadow fades out toward its end edge.
     */
    private static final int BOTTOM_SHADOW_COLOR = 0x00000000;

    /** 平滑处理的顶点 */
    private FloatBuffer mSmoothVertexBuffer;

    /**
     * 48 floats: 12 vertices of clip x, clip y, texture x and texture y, forming two quads with
     * two triangles each.
     */
    private float[] smoothVertexArray;

    /**
     * 36 floats: 6 vertices of x, y, r, g, b, a.
     */
    private float[] mShadowRectDataArray;

    /** 阴影的两种颜色,RGBA格式 */
    private float mShadowColor[];

    /**
     * The buffer is replaced by a new allocation on each getShadowBuffer call.
     */
    private FloatBuffer mShadowArrayBuffer;

    /**
     * Clip-space gap between the two halves. It is static, so it is shared by every instance, and
     * it stays 0 until the first caculateTranslateData call.
     */
    private static float SPLIT_COUNT = 0.0f;

    public GLSmoothModel() {
        smoothVertexArray = new float[48];
        mShadowRectDataArray = new float[36];
        mShadowColor = new float[8];

        initShadowColor();
    }

    /**
     *
     * <br> Description: 初始化阴影颜色<br>
     * <br>
     */
    private void initShadowColor() {
        mShadowColor[0] = Color.red(TOP_SHADOW_COLOR) / 255.0f;
        mShadowColor[1] = Color.green(TOP_SHADOW_COLOR) / 255.0f;
        mShadowColor[2] = Color.blue(TOP_SHADOW_COLOR) / 255.0f;
        mShadowColor[3] = Color.alpha(TOP_SHADOW_COLOR) / 255.0f;
        mShadowColor[4] = Color.red(BOTTOM_SHADOW_COLOR) / 255.0f;
        mShadowColor[5] = Color.green(BOTTOM_SHADOW_COLOR) / 255.0f;
        mShadowColor[6] = Color.blue(BOTTOM_SHADOW_COLOR) / 255.0f;
        mShadowColor[7] = Color.alpha(BOTTOM_SHADOW_COLOR) / 255.0f;
    }

    /**
     * Moves the read position of the split-page buffer; does nothing before the first calculation
     * or after a clear.
     */
    public void setPosition(int position) {
        if (mSmoothVertexBuffer != null) {
            mSmoothVertexBuffer.position(position);
        }
    }

    /**
     *
     * <br> Description: 根据比例生成顶点数据，平滑线性拆分和移动过程<br>
     * @param percent
     *            整个页面移动的进度，0 - 1
     */
    public void caculateTranslateData(float percent) {
        if (mSmoothVertexBuffer != null) {
            mSmoothVertexBuffer.clear();
        }
        // Setting the gap here means it is in place before either layout method reads it.
        SPLIT_COUNT = 0.001f;

        // 横屏模式下
        if (Utility.floatEquals(mRectangle[0].mTexX, 1.0f)) {
            caculateTranslateDataWhenLand(percent);
        } else {
            caculateTranslateDataWhenVer(percent);
        }
        // A new direct buffer is allocated on every call; the array is null only after
        // clearSmoothData.
        if (smoothVertexArray != null) {
            ByteBuffer byteBuf = ByteBuffer.allocateDirect(smoothVertexArray.length * 4);
            byteBuf.order(ByteOrder.nativeOrder());

            mSmoothVertexBuffer = byteBuf.asFloatBuffer();
            mSmoothVertexBuffer.put(smoothVertexArray);
            mSmoothVertexBuffer.position(0);
        }
    }

    /**
     * 竖屏模式下生成顶点数据: 页面在 percent 处拆成左右两部分, 每部分由两个三角形组成.
     * @param percent
     *            整个页面移动的进度，0 - 1
     */
    private void caculateTranslateDataWhenVer(float percent) {
        if (smoothVertexArray != null) {
            // Example with the portrait mapping from setMargins (left 0, right 1) and percent
            // 0.25: leftX is 0.75. The left quad covers clip x from -1 to -0.5 and samples texture
            // x from 0.75 to 1. The right quad starts at -0.499 and samples texture x from 0.25 to
            // 1.
            float leftX = 1.0f - percent;
            // 左侧部分
            smoothVertexArray[0] = -1.0f;
            smoothVertexArray[1] = 1.0f;
            smoothVertexArray[2] = mRectangle[0].mTexX + leftX;
            smoothVertexArray[3] = mRectangle[0].mTexY;
            smoothVertexArray[4] = -1.0f;
            smoothVertexArray[5] = -1.0f;
            smoothVertexArray[6] = mRectangle[1].mTexX + leftX;
            smoothVertexArray[7] = mRectangle[1].mTexY;
            smoothVertexArray[8] = -1.0f + 2 * percent;
            smoothVertexArray[9] = 1.0f;
            smoothVertexArray[10] = mRectangle[2].mTexX;
            smoothVertexArray[11] = mRectangle[2].mTexY;

            smoothVertexArray[12] = -1.0f;
            smoothVertexArray[13] = -1.0f;
            smoothVertexArray[14] = mRectangle[1].mTexX + leftX;
            smoothVertexArray[15] = mRectangle[1].mTexY;
            smoothVertexArray[16] = -1.0f + 2 * percent;
            smoothVertexArray[17] = -1.0f;
            smoothVertexArray[18] = mRectangle[3].mTexX;
            smoothVertexArray[19] = mRectangle[3].mTexY;
            smoothVertexArray[20] = -1.0f + 2 * percent;
            smoothVertexArray[21] = 1.0f;
            smoothVertexArray[22] = mRectangle[2].mTexX;
            smoothVertexArray[23] = mRectangle[2].mTexY;
            // 右侧部分, 与左侧有一定的空隙
            smoothVertexArray[24] = -1.0f + 2 * percent + SPLIT_COUNT;
            smoothVertexArray[25] = 1.0f;
            smoothVertexArray[26] = mRectangle[0].mTexX + percent;
            smoothVertexArray[27] = mRectangle[0].mTexY;
            smoothVertexArray[28] = -1.0f + 2 * percent + SPLIT_COUNT;
            smoothVertexArray[29] = -1.0f;
            smoothVertexArray[30] = mRectangle[1].mTexX + percent;
            smoothVertexArray[31] = mRectangle[1].mTexY;
            smoothVertexArray[32] = 1.0f;
            smoothVertexArray[33] = 1.0f;
            smoothVertexArray[34] = mRectangle[2].mTexX;
            smoothVertexArray[35] = mRectangle[2].mTexY;

            smoothVertexArray[36] = -1.0f + 2 * percent + SPLIT_COUNT;
            smoothVertexArray[37] = -1.0f;
            smoothVertexArray[38] = mRectangle[1].mTexX + percent;
            smoothVertexArray[39] = mRectangle[1].mTexY;
            smoothVertexArray[40] = 1.0f;
            smoothVertexArray[41] = -1.0f;
            smoothVertexArray[42] = mRectangle[3].mTexX;
            smoothVertexArray[43] = mRectangle[3].mTexY;
            smoothVertexArray[44] = 1.0f;
            smoothVertexArray[45] = 1.0f;
            smoothVertexArray[46] = mRectangle[2].mTexX;
            smoothVertexArray[47] = mRectangle[2].mTexY;
        }
    }

    /**
     * 横屏模式下生成顶点数据, 纹理是旋转映射的.
     * @param percent
     *            整个页面移动的进度，0 - 1
     */
    public void caculateTranslateDataWhenLand(float percent) {
        if (smoothVertexArray != null) {
            // With the rotated mapping, texture y runs along the screen's x axis and is scaled by
            // the usable height. Example: mBottomYTexture 0.9 and percent 0.25 give rightPercent
            // 0.225 and leftX 0.675. The left quad samples y from 0.675 to 0.9, and the right quad
            // samples y from 0.225 to 0.9.
            float rightPercent = percent * mBottomYTexture;
            float leftX = mBottomYTexture - rightPercent;
            // 左侧部分
            smoothVertexArray[0] = -1.0f;
            smoothVertexArray[1] = 1.0f;
            // The top edge samples texture x = 1 and the bottom edge samples mLeftTexture, the
            // same rotation that setLandTexCoords applies.
            smoothVertexArray[2] = 1.0f;
            smoothVertexArray[3] = leftX;
            smoothVertexArray[4] = -1.0f;
            smoothVertexArray[5] = -1.0f;
            smoothVertexArray[6] = mLeftTexture;
            smoothVertexArray[7] = leftX;
            smoothVertexArray[8] = -1.0f + 2 * percent;
            smoothVertexArray[9] = 1.0f;
            smoothVertexArray[10] = 1.0f;
            smoothVertexArray[11] = mBottomYTexture;

            smoothVertexArray[12] = -1.0f;
            smoothVertexArray[13] = -1.0f;
            smoothVertexArray[14] = mLeftTexture;
            smoothVertexArray[15] = leftX;
            smoothVertexArray[16] = -1.0f + 2 * percent;
            smoothVertexArray[17] = -1.0f;
            smoothVertexArray[18] = mLeftTexture;
            smoothVertexArray[19] = mBottomYTexture;
            smoothVertexArray[20] = -1.0f + 2 * percent;
            smoothVertexArray[21] = 1.0f;
            smoothVertexArray[22] = 1.0f;
            smoothVertexArray[23] = mBottomYTexture;
            // 右侧部分, 与左侧有一定的空隙
            smoothVertexArray[24] = -1.0f + 2 * percent + SPLIT_COUNT;
            smoothVertexArray[25] = 1.0f;
            smoothVertexArray[26] = 1.0f;
            smoothVertexArray[27] = rightPercent;
            smoothVertexArray[28] = -1.0f + 2 * percent + SPLIT_COUNT;
            smoothVertexArray[29] = -1.0f;
            smoothVertexArray[30] = mLeftTexture;
            smoothVertexArray[31] = rightPercent;
            smoothVertexArray[32] = 1.0f;
            smoothVertexArray[33] = 1.0f;
            smoothVertexArray[34] = 1.0f;
            smoothVertexArray[35] = mBottomYTexture;

            smoothVertexArray[36] = -1.0f + 2 * percent + SPLIT_COUNT;
            smoothVertexArray[37] = -1.0f;
            smoothVertexArray[38] = mLeftTexture;
            smoothVertexArray[39] = rightPercent;
            smoothVertexArray[40] = 1.0f;
            smoothVertexArray[41] = -1.0f;
            smoothVertexArray[42] = mLeftTexture;
            smoothVertexArray[43] = mBottomYTexture;
            smoothVertexArray[44] = 1.0f;
            smoothVertexArray[45] = 1.0f;
            smoothVertexArray[46] = 1.0f;
            smoothVertexArray[47] = mBottomYTexture;
        }
    }

    /** @return the mSmoothVertexBuffer */
    public FloatBuffer getSmoothVertexBuffer() {
        // Null until caculateTranslateData runs, and null again after clearSmoothData.
        return mSmoothVertexBuffer;
    }

    public void clearSmoothData() {
        if (mSmoothVertexBuffer != null) {
            mSmoothVertexBuffer.clear();
            mSmoothVertexBuffer = null;
        }
        smoothVertexArray = null;
        // Resets mMiddleX in the base class.
        clearData();
    }

    public void initSmoothData() {
        // Only reallocates after a clear; the values are written on the next caculateTranslateData
        // call.
        if (smoothVertexArray == null) {
            smoothVertexArray = new float[48];
        }
    }

    /** Description: get The Number of Vertices<br> */
    public int getVertexCount() {
        // 48 / 4 = 12 vertices while allocated, 0 after clearSmoothData.
        if (smoothVertexArray == null) {
            return 0;
        }
        return smoothVertexArray.length / 4;
    }

    public FloatBuffer getShadowBuffer(int width, float middleX) {
        if (mShadowArrayBuffer != null) {
            mShadowArrayBuffer.clear();
        }
        float start = 2 * middleX - 1.0f;
        float end = 2 * (middleX + SPLITE_HEIGHT / (float) width) - 1.0f;

        mShadowRectDataArray[0] = start;
        mShadowRectDataArray[1] = 1.0f;
        mShadowRectDataArray[2] = mShadowColor[0];
        mShadowRectDataArray[3] = mShadowColor[1];
        mShadowRectDataArray[4] = mShadowColor[2];
        mShadowRectDataArray[5] = mShadowColor[3];

        mShadowRectDataArray[6] = start;
        mShadowRectDataArray[7] = -1.0f;
        mShadowRectDataArray[8] = mShadowColor[0];
        mShadowRectDataArray[9] = mShadowColor[1];
        mShadowRectDataArray[10] = mShadowColor[2];
        mShadowRectDataArray[11] = mShadowColor[3];

        mShadowRectDataArray[12] = end;
        mShadowRectDataArray[13] = 1.0f;
        mShadowRectDataArray[14] = mShadowColor[4];
        mShadowRectDataArray[15] = mShadowColor[5];
        mShadowRectDataArray[16] = mShadowColor[6];
        mShadowRectDataArray[17] = mShadowColor[7];

        // Second triangle: start-bottom, end-bottom, end-top. Together with the first triangle it
        // covers the full strip from y -1 to 1.
        mShadowRectDataArray[18] = start;
        mShadowRectDataArray[19] = -1.0f;
        mShadowRectDataArray[20] = mShadowColor[0];
        mShadowRectDataArray[21] = mShadowColor[1];
        mShadowRectDataArray[22] = mShadowColor[2];
        mShadowRectDataArray[23] = mShadowColor[3];

        mShadowRectDataArray[24] = end;
        mShadowRectDataArray[25] = -1.0f;
        mShadowRectDataArray[26] = mShadowColor[4];
        mShadowRectDataArray[27] = mShadowColor[5];
        mShadowRectDataArray[28] = mShadowColor[6];
        mShadowRectDataArray[29] = mShadowColor[7];

        mShadowRectDataArray[30] = end;
        mShadowRectDataArray[31] = 1.0f;
        mShadowRectDataArray[32] = mShadowColor[4];
        mShadowRectDataArray[33] = mShadowColor[5];
        mShadowRectDataArray[34] = mShadowColor[6];
        mShadowRectDataArray[35] = mShadowColor[7];
        // float is 4 bytes, therefore we multiply the number of
        // vertices with 4.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(mShadowRectDataArray.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        mShadowArrayBuffer = byteBuf.asFloatBuffer();
        mShadowArrayBuffer.put(mShadowRectDataArray);
        mShadowArrayBuffer.position(0);
        return mShadowArrayBuffer;
    }

    public int getShadowLength() {
        // Always 36; divide by 6 floats per vertex to get 6 vertices.
        return mShadowRectDataArray.length;
    }

}
