/*
 * Lets the user crop a bitmap in a fixed-aspect crop window and returns the result through a
 * callback. open stores the bitmap, listener and window settings in DataHolder under fixed keys
 * and starts the activity; onCreate reads them back, so open must run first. Choosing the menu
 * item hands the cropped bitmap to the listener, and pressing back hands it null.
 */
package com.melnetro.android.ui.image.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarBaseActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.ui.image.crop.ui.CropContainerView;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.utils.cache.DataHolder;

/**
 * <ul>
 * <li>Function: 图片裁剪Activity</li>
 * </ul>
 */
public class ImageCropActivity extends ActionBarBaseActivity {
    /**
     * Keys shared by open and onCreate. The Bitmap and listener travel through DataHolder rather
     * than inside the Intent.
     */
    private static final String KEY_LISTENER = "key_listener";
    private static final String KEY_BITMAP = "key_bitmap";
    private static final String KEY_CROP_WIDTH = "key_crop_width";
    private static final String KEY_CROP_HEIGHT = "key_crop_height";
    private static final String KEY_CHANGE_CROP_SIZE = "key_change_crop_size";
    private CropContainerView mCropContainerView;
    private OnImageCropListener mOnImageCropListener;

    public static void open(Context context, Bitmap bitmap, OnImageCropListener listener) {
        // The crop window cannot be changed, and -1 is passed for both window sizes.
        open(context, bitmap, false, -1, -1, listener);
    }

    /**
     * @param context                上下文对象
     * @param bitmap                 需要剪切的图片
     * @param changeCropWindowEnable 是否可以更改裁剪窗口的大小
     * @param cropWindowWidth        指定裁剪窗口的宽
     * @param cropWindowHeight       指定裁剪窗口的高
     * @param listener               图片裁剪结束的监听器
     */
    public static void open(Context context, Bitmap bitmap, boolean changeCropWindowEnable,
                            int cropWindowWidth, int cropWindowHeight, OnImageCropListener listener) {
        DataHolder.put(KEY_BITMAP, bitmap);
        DataHolder.put(KEY_LISTENER, listener);
        DataHolder.put(KEY_CROP_WIDTH, cropWindowWidth);
        DataHolder.put(KEY_CROP_HEIGHT, cropWindowHeight);
        DataHolder.put(KEY_CHANGE_CROP_SIZE, changeCropWindowEnable);

        Intent intent = new Intent(context, ImageCropActivity.class);
        ActivityUtils.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideable(false);
        super.onCreate(savedInstanceState);
        setWindowBackgroundColor(Color.parseColor("#333333"));
        mOnImageCropListener = (OnImageCropListener) DataHolder.get(KEY_LISTENER);
        Bitmap bitmap = (Bitmap) DataHolder.get(KEY_BITMAP);
        // Without a bitmap the activity closes at once. mCropContainerView stays null, and the
        // listener is not called from here.
        if (bitmap == null) {
            showToast("图片不能为空");
            finish();
        } else {
            // These defaults apply only when a key is absent; open always writes all three.
            int cropWidth = DataHolder.getInt(KEY_CROP_WIDTH, -1);
            int cropHeight = DataHolder.getInt(KEY_CROP_HEIGHT, -1);
            boolean changeCropSize = DataHolder.getBoolean(KEY_CHANGE_CROP_SIZE, true);
            mCropContainerView = new CropContainerView(this);
            mCropContainerView.setFixedAspectRatio(true);
            mCropContainerView.setCropWindowChangeEnabled(changeCropSize);
            mCropContainerView.setCropWindowSize(cropWidth, cropHeight);
            setContentView(mCropContainerView);
            mCropContainerView.setImageBitmap(bitmap);
            setActionBarTitle(null);
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar bar) {
        super.onCreateOptionsMenuItems(bar);
        MenuItem item = new MenuItem(this, 0, "选取");
        item.setAlwaysShow(true);
        bar.addMenuItem(item);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        // Any selected item ends the crop, and the activity finishes even when there is no
        // listener or view.
        if (mOnImageCropListener != null && mCropContainerView != null) {
            Bitmap finalBitmap = null;
            try {
                finalBitmap = mCropContainerView.getCroppedImage();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                mOnImageCropListener.onFinish(finalBitmap);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // A cancel is reported as onFinish(null), the same value a failed crop delivers.
        super.onBackPressed();
        if (mOnImageCropListener != null) {
            mOnImageCropListener.onFinish(null);
        }
    }

    public interface OnImageCropListener {
        void onFinish(Bitmap bitmap);
    }
}
