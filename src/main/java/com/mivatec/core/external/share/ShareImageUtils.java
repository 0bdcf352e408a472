/*
 * Helpers for share images. One saves a bitmap as a JPEG into the share directory and then
 * triggers a media scan. One renders a view into a bitmap, and one makes a coarse downsampled copy
 * of a bitmap. The methods are independent and keep no state.
 */
package com.mivatec.core.external.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.melnetro.android.app.NativeContext;
import com.melnetro.android.ui.image.browser.ImageScanner;
import com.melnetro.android.utils.FileUtils;
import com.melnetro.android.utils.PathUtils;

import java.io.File;

public class ShareImageUtils {

    public static boolean saveBitmapToShareDir(Bitmap bitmap) {
        File file = PathUtils.getShareDirectory();
        // A SecurityException from mkdirs is only printed, and the save is still attempted.
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        String path = file.getAbsolutePath();
        // The name is the current epoch milliseconds plus .jpg.
        String imageName = System.currentTimeMillis() + ".jpg";
        long result = FileUtils.saveToFile(bitmap, new File(path, imageName), Bitmap.CompressFormat.JPEG);
        boolean success = result > 0;
        Context context = NativeContext.getAppContext();
        // The directory is scanned only after a positive save result.
        if (success) {
            ImageScanner.scanImageFiles(context, path, null, null);
        }
        return success;
    }

    /**
     * 截图
     *
     * @param targetView 要截图的视图控件
     * @return 返回截图的 Bitmap
     */
    public static Bitmap captureView(View targetView) {
        Bitmap shotBitmap = null;
        try {
            // Uses the view's current size, so the view must already be laid out with nonzero
            // width and height. createBitmap rejects zero sizes, and only OutOfMemoryError is
            // caught.
            shotBitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shotBitmap);
            targetView.draw(canvas);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            // 内存不足报错, 主动执行垃圾回收, 并且也返回 null
            shotBitmap = null;
            System.gc();
        }
        return shotBitmap;
    }

    public static Bitmap scaleDownBitmap(Bitmap bitmap) {

        // 提高处理性能, 缩小采样, 降低图片分辨率
        int samplingFactor = Math.max(8, bitmap.getHeight() / 100);
        // ARGB_4444 stores two bytes per pixel instead of the four of ARGB_8888.
        Bitmap smallBitmap = Bitmap.createBitmap(bitmap.getWidth() / samplingFactor,
                bitmap.getHeight() / samplingFactor, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(smallBitmap);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, bitmap.getWidth() / samplingFactor,
                bitmap.getHeight() / samplingFactor), null);
        return smallBitmap;

    }

}
