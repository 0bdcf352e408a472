package com.melnetro.android.reader.view.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

/**
 * Describes a single page with front and back bitmaps and colors.
 */
public class CurlPage {

    /**
     * Side constants: SIDE_BOTH is only meaningful to setBitmap; getBitmap returns null for it and
     * getColor returns the back color.
     */
    private static final String TAG = "CurlPage";
    public static final int SIDE_BACK = 2;
    public static final int SIDE_BOTH = 3;
    public static final int SIDE_FRONT = 1;
    private Bitmap mBitmapBack;
    private Bitmap mBitmapFront;
    private boolean mBitmapsChanged;
    private int mColorBack;
    private int mColorFront;

    public CurlPage() {
        reset();
    }
    
    /**
     * Returns bitmap currently set for the given index. Can return
     * null if no content bitmap has been set.
     * 
     * @param aIndex List index of bitmap to get. CurlPage.SIDE_BACK or
     *               CurlPage.SIDE_FRONT.
     * @return Bitmap currently set for side.
     */
    public Bitmap getBitmap(final int aIndex) {
        Bitmap ret = null;
        switch (aIndex) {
            case SIDE_BACK:
                ret = mBitmapBack;
                break;
            case SIDE_FRONT:
                ret = mBitmapFront;
                break;
            default:
                ret = null;
                break;
        }
        return ret;
    }

    /**
     * Returns true if any of the bitmaps has changed.
     * 
     * @return True if any of the bitmaps has changed.
     */
    public boolean getBitmapsChanged() {
        return mBitmapsChanged;
    }

    /**
     * Returns color currently set for the given side. Can return
     * <code>0x00000000</code> if no content color has been set.
     * 
     * @param side Side of color to get. CurlPage.SIDE_FRONT returns the
     *             front color, any other side the back color.
     * @return Color currently set for side.
     */
    public int getColor(final int side) {
        int ret = 0;
        switch (side) {
            case SIDE_BACK:
                ret = mColorBack;
                break;
            case SIDE_FRONT:
                ret = mColorFront;
                break;
            default:
                ret = mColorBack;
                break;
        }
        return ret;
    }

    /**
     * Clears the bitmaps-changed flag.
     */
    public void resetChangedFlag() {
        mBitmapsChanged = false;
    }

    /**
     * Resets the front and back colors and marks the bitmaps as changed.
     */
    public void reset() {
        mColorBack = 0x0;
        mColorFront = 0x0;
        mBitmapsChanged = true;
    }

    /**
     * Sets content bitmap for the given side.
     * 
     * @param texture Bitmap to be set to side.
     * @param side Side to set. CurlPage.SIDE_BACK, CurlPage.SIDE_FRONT
     * or CurlPage.SIDE_BOTH.
     */
    public void setBitmap(final Bitmap texture, final int side) {
        Bitmap bitmap = texture;
        // A null texture becomes a 1x1 RGB_565 bitmap filled with the side's current color, so a
        // side never ends up null after this call. With SIDE_BOTH the front color is used.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            if (side == SIDE_BACK) {
                bitmap.eraseColor(mColorBack);
            } else {
                bitmap.eraseColor(mColorFront);
            }
        }
        switch (side) {
            case SIDE_BACK:
                mBitmapBack = bitmap;
                break;
            case SIDE_FRONT:
                mBitmapFront = bitmap;
                break;
            case SIDE_BOTH:
                mBitmapBack = bitmap;
                mBitmapFront = bitmap;
                break;
            // An unknown side stores nothing but still marks the bitmaps as changed.
            default:
                LogUtils.d(Utility.getStandardTagName(TAG), "side:"+side);
                break;
        }
        // Set on every call, even when the same bitmap is passed again.
        mBitmapsChanged = true;
    }

    /**
     * Sets color for the given side.
     * 
     * @param aColor New color.
     * @param side Side to set. CurlPage.SIDE_BACK, CurlPage.SIDE_FRONT,
     *             any other value sets both.
     */
    public void setColor(final int aColor, final int side) {
        switch (side) {
            case SIDE_BACK:
                mColorBack = aColor;
                break;
            case SIDE_FRONT:
                mColorFront = aColor;
                break;
            default:
                mColorBack = aColor;
                mColorFront = aColor;
                break;
        }
    }
    
    public void updatePage(Bitmap backgroundPic, int backgroundColor) {
        // A null picture leaves the page untouched, including its colors and changed flag.
        if (null != backgroundPic) {
            LogUtils.d(TAG, "*******************更新纹理图片：" + backgroundPic);
            // Order matters: reset clears both colors before the back color is set, so the front
            // color stays 0 afterwards.
            reset();
            // The back color keeps the RGB of backgroundColor with alpha fixed at 244, e.g.
            // 0xFF102030 becomes 0xF4102030.
            setColor(Color.argb(244, Color.red(backgroundColor), Color.green(backgroundColor),
                    Color.blue(backgroundColor)), CurlPage.SIDE_BACK);
            setBitmap(backgroundPic, CurlPage.SIDE_BOTH);
        }
    }
}
