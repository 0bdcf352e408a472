/*
 * Hands a file, or each entry directly inside a directory, to the system media scanner so saved
 * pictures show up in the gallery. Nothing is scanned, and the listener is not called, when the
 * context or path is null or the directory lists nothing.
 */
package com.melnetro.android.ui.image.browser;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * 把保存下来的图片交给系统媒体库扫描，图库里才能看到。path 可以是一个文件，也可以是目录（扫描其中的文件）。
 */
public class ImageScanner {

    public static void scanImageFiles(Context context, String path, String[] mimeTypes,
                                      MediaScannerConnection.OnScanCompletedListener listener) {
        if (context == null || path == null) {
            return;
        }
        File file = new File(path);
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        if (files == null || files.length == 0) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, mimeTypes, listener);
    }
}
