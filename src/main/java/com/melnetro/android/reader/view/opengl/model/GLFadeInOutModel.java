/*
 * Builds the vertex data for the fade mask as one full-screen quad, made of two triangles, whose
 * texture coordinates come from the corner mapping inherited from GLModel. getFadeInOutBuffer
 * fills a 24-float array and copies it into a native-order direct FloatBuffer, which it caches
 * until a screen change forces a rebuild. clearFadeInOutData releases both the array and the
 * buffer, and initFadeInOutData must run before the next rebuild; otherwise the getter returns
 * null.
 */
package com.melnetro.android.reader.view.opengl.model;

import com.melnetro.android.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Desription: 翻页时使用的对掩膜的绘制数据的实现类.<br>
 */
public class GLFadeInOutModel extends GLModel {
    private static final String TAG = "GLFadeInOutModel";

    /** 渐显渐隐掩膜绘制数据 */
    private float[] mFadeInOutDataArray;

    /** 渐显渐隐掩膜绘制数据 Buffer */
    private FloatBuffer mFadeInOutBuffer;

    public GLFadeInOutModel() {
        // 24 floats: 6 vertices, each with clip x, clip y, texture x and texture y.
        mFadeInOutDataArray = new float[24];
    }

    /**
     *
     * Description: 为掩膜生成绘制数据.<br>
     *
     */
    public void generateFadeInOutArray() {
        // The layout is the same for every vertex: four floats, clip-space position then the
        // mRectangle texture coordinate. The triangles are (top-left, bottom-left, top-right) and
        // (bottom-left, bottom-right, top-right), spanning clip space from -1 to 1. When
        // clearFadeInOutData has dropped the array, nothing is written.
        if (mFadeInOutDataArray == null) {
            return;
        }
        // 第一个三角形
        mFadeInOutDataArray[0] = -1f;
        mFadeInOutDataArray[1] = 1f;
        mFadeInOutDataArray[2] = mRectangle[0].mTexX;
        mFadeInOutDataArray[3] = mRectangle[0].mTexY;
        mFadeInOutDataArray[4] = -1f;
        mFadeInOutDataArray[5] = -1f;
        mFadeInOutDataArray[6] = mRectangle[1].mTexX;
        mFadeInOutDataArray[7] = mRectangle[1].mTexY;
        mFadeInOutDataArray[8] = 1f;
        mFadeInOutDataArray[9] = 1f;
        mFadeInOutDataArray[10] = mRectangle[2].mTexX;
        mFadeInOutDataArray[11] = mRectangle[2].mTexY;
        // 第二个三角形
        mFadeInOutDataArray[12] = -1f;
        mFadeInOutDataArray[13] = -1f;
        mFadeInOutDataArray[14] = mRectangle[1].mTexX;
        mFadeInOutDataArray[15] = mRectangle[1].mTexY;
        mFadeInOutDataArray[16] = 1f;
        mFadeInOutDataArray[17] = -1f;
        mFadeInOutDataArray[18] = mRectangle[3].mTexX;
        mFadeInOutDataArray[19] = mRectangle[3].mTexY;
        mFadeInOutDataArray[20] = 1f;
        mFadeInOutDataArray[21] = 1f;
        mFadeInOutDataArray[22] = mRectangle[2].mTexX;
        mFadeInOutDataArray[23] = mRectangle[2].mTexY;
        LogUtils.d(TAG, "mFadeInOutDataArray = " + mFadeInOutDataArray);
    }

    /**
     * 获取buffer对象.
     *
     * @param isChangeScreen
     *            为 true 时重新生成绘制数据和 buffer
     */
    public FloatBuffer getFadeInOutBuffer(boolean isChangeScreen) {
        LogUtils.d("CopyAndVoiceData", "mFadeInOutBuffer == null :" + (mFadeInOutBuffer == null)
                + ", isChangeScreen :" + isChangeScreen);
        // The buffer is rebuilt only on first use or when the caller flags a screen change,
        // because setMargins can change the texture coordinates; in every other case the cached
        // buffer is returned as is.
        if (mFadeInOutBuffer == null || isChangeScreen) {
            generateFadeInOutArray();
            // The array is null only after clearFadeInOutData, which also nulls the buffer, so
            // this returns null until initFadeInOutData runs.
            if (mFadeInOutDataArray == null) {
                return mFadeInOutBuffer;
            }
            // float is 4 bytes, therefore we multiply the number of
            // vertices with 4.
            ByteBuffer byteBuf = ByteBuffer.allocateDirect(mFadeInOutDataArray.length * 4);
            // Native byte order lets the floats be handed to OpenGL without conversion.
            byteBuf.order(ByteOrder.nativeOrder());
            mFadeInOutBuffer = byteBuf.asFloatBuffer();
            mFadeInOutBuffer.put(mFadeInOutDataArray);
            // put leaves the position at 24, so it is rewound to let readers start at the first
            // vertex.
            mFadeInOutBuffer.position(0);
        }
        return mFadeInOutBuffer;
    }

    /**
     * 清除缓存数据和内存.
     */
    public void clearFadeInOutData() {
        if (mFadeInOutBuffer != null) {
            mFadeInOutBuffer.clear();
            mFadeInOutBuffer = null;
        }
        mFadeInOutDataArray = null;
        // Also resets mMiddleX in the base class.
        clearData();
    }

    /**
     * 实例化数据 Description: <br>
     *
     */
    public void initFadeInOutData() {
        // Only allocates after a clear. The values are filled in when getFadeInOutBuffer next
        // rebuilds with isChangeScreen true or with no cached buffer.
        if (mFadeInOutDataArray == null) {
            mFadeInOutDataArray = new float[24];
        }

    }

    /**
     * Description: 获取数据长度.<br>
     *
     */
    public int getFadeInOutDataLength() {
        // 24 while allocated, 0 after clearFadeInOutData.
        if (mFadeInOutDataArray == null) {
            return 0;
        }
        return mFadeInOutDataArray.length;
    }

}
