/*
 * Builds the vertex data for a page drawn with no fade effect, as one full-screen quad of two
 * triangles that takes its texture coordinates from the GLModel corner mapping. The 24-float array
 * is copied into a cached native-order direct FloatBuffer, which getNoEffectBuffer rebuilds on
 * first use or on a screen change. After clearNoEffectData, initNoEffectData must reallocate the
 * array before a buffer can be produced again.
 */
package com.melnetro.android.reader.view.opengl.model;

import com.melnetro.android.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Desription: 翻页时使用的对无渐显渐隐掩膜的绘制数据的实现类
 *
 */

public class GLNoEffectModel extends GLModel {
	private static final String TAG = "GLFadeInOutModel";

	/** 无效果绘制数据 */
	private float[] mNoffectDataArray;
	/** 无效果绘制数据 Buffer */
	private FloatBuffer mNoffectBuffer;

	public GLNoEffectModel() {
		// 6 vertices of 4 floats each: clip x, clip y, texture x, texture y.
		mNoffectDataArray = new float[24];
	}

	public void generateArray() {
		// The order is the same as in the fade model: two triangles, (top-left, bottom-left,
		// top-right) and (bottom-left, bottom-right, top-right). The method does nothing after
		// clearNoEffectData.
		if (mNoffectDataArray == null) {
			return;
		}
		// 第一个三角形
		mNoffectDataArray[0] = -1f;
		mNoffectDataArray[1] = 1f;
		mNoffectDataArray[2] = mRectangle[0].mTexX;
		mNoffectDataArray[3] = mRectangle[0].mTexY;
		mNoffectDataArray[4] = -1f;
		mNoffectDataArray[5] = -1f;
		mNoffectDataArray[6] = mRectangle[1].mTexX;
		mNoffectDataArray[7] = mRectangle[1].mTexY;
		mNoffectDataArray[8] = 1f;
		mNoffectDataArray[9] = 1f;
		mNoffectDataArray[10] = mRectangle[2].mTexX;
		mNoffectDataArray[11] = mRectangle[2].mTexY;
		// 第二个三角形
		mNoffectDataArray[12] = -1f;
		mNoffectDataArray[13] = -1f;
		mNoffectDataArray[14] = mRectangle[1].mTexX;
		mNoffectDataArray[15] = mRectangle[1].mTexY;
		mNoffectDataArray[16] = 1f;
		mNoffectDataArray[17] = -1f;
		mNoffectDataArray[18] = mRectangle[3].mTexX;
		mNoffectDataArray[19] = mRectangle[3].mTexY;
		mNoffectDataArray[20] = 1f;
		mNoffectDataArray[21] = 1f;
		mNoffectDataArray[22] = mRectangle[2].mTexX;
		mNoffectDataArray[23] = mRectangle[2].mTexY;
		LogUtils.d(TAG, "mNoffectDataArray = " + mNoffectDataArray);
	}

	/**
	 * 获取buffer对象
	 * 
	 * @param isChangeScreen
	 *            为 true 时重新生成绘制数据和 buffer
	 */
    public FloatBuffer getNoEffectBuffer(boolean isChangeScreen) {
		LogUtils.d("CopyAndVoiceData",
                "mNoffectBuffer == null :" + (mNoffectBuffer == null) + ", isChangeScreen :" + isChangeScreen);
		// The buffer is rebuilt only when none exists or when the caller reports a screen change,
		// which is when setMargins may have changed the texture mapping.
		if (mNoffectBuffer == null || isChangeScreen) {
            generateArray();
			// After clearNoEffectData both fields are null, so this returns null until
			// initNoEffectData runs.
			if (mNoffectDataArray == null) {
				return mNoffectBuffer;
			}
			// float is 4 bytes, therefore we multiply the number of
			// vertices with 4.
			ByteBuffer buffer = ByteBuffer.allocateDirect(mNoffectDataArray.length * 4);
			buffer.order(ByteOrder.nativeOrder());
			mNoffectBuffer = buffer.asFloatBuffer();
			mNoffectBuffer.put(mNoffectDataArray);
			// Rewinds past the 24 floats that put just wrote, so readers start at vertex 0.
			mNoffectBuffer.position(0);
		}
		return mNoffectBuffer;
	}

	/**
     * 清除缓存数据和内存
	 */
    public void clearNoEffectData() {
		if (mNoffectBuffer != null) {
			mNoffectBuffer.clear();
			mNoffectBuffer = null;
		}
		// Unlike clearFadeInOutData, this does not call clearData, so mMiddleX keeps its value.
		mNoffectDataArray = null;
	}

    /**
     * 实例化数据 <br>
     */
    public void initNoEffectData() {
		if (mNoffectDataArray == null) {
			mNoffectDataArray = new float[24];
		}
	}

    /**
     * 获取数据长度<br>
     */
    public int getNoEffectDataLength() {
		// 24 while allocated, 0 after a clear.
		if (mNoffectDataArray == null) {
			return 0;
		}
		return mNoffectDataArray.length;
	}
}
