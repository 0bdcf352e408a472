package com.melnetro.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnetro.android.ui.RoundedBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 位图的缩放、保存与下载
 */
public final class BitmapUtils {
    private static final int TIMEOUT_MILLIS = 15000;

    private BitmapUtils() {
    }

    /**
     * 把位图缩放为 size x size 后做成圆形图片
     */
    public static RoundedBitmapDrawable getScaleFixedSizeRoundedBitmap(Resources res, Bitmap bitmap, int size) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(res, scaled);
        drawable.setCircular(true);
        return drawable;
    }

    /**
     * 以 PNG 保存位图，保存失败时删除不完整的文件
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            saved = false;
        } finally {
            Utility.closeSafely(out);
        }
        if (!saved) {
            file.delete();
        }
        return saved;
    }

    /**
     * 同步下载并解码图片，不能在主线程调用
     */
    public static Bitmap fetchBitmapFromNet(String imageUrl) {
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            is = connection.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        } finally {
            Utility.closeSafely(is);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
