/*
 * Saves an image into a device folder on a background thread. downloadImageAsync lazily starts a
 * HandlerThread and queues the URL or path, and DownloadHandler passes it to downloadPicture on
 * that looper. downloadPicture copies the file from the image loader's disk cache or from the
 * local path, and falls back to a network download. A successful save triggers a scan of the
 * folder, and a toast posted to the main thread reports the result. quit stops the worker; the
 * next request starts a new one, and the static hashing helpers use no instance state.
 */
package com.melnetro.android.ui.image.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.utils.FileUtils;
import com.melnetro.android.utils.HttpUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.PathUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.security.MD5Util;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashSet;

/**
 * 图片下载器
 */
public class ImageDownloader {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final String TAG = "ImageDownloader";
    /**
     * Only messages with this what value are acted on by DownloadHandler.
     */
    private static final int DOWNLOAD_MESSAGE = 1;

    /**
     * Created on the first request and cleared by quit; mDownloadHandler is bound to this thread's
     * looper, so the two fields are set and reset together.
     */
    private HandlerThread mThreadWorker = null;
    private DownloadHandler mDownloadHandler = null;
    private Context mAppContext = null;
    private String mImageSavedDir;
    /**
     * Upper-case image extensions that needAddExtension compares an upper-cased suffix against.
     */
    private HashSet<String> mExtensionHashSet = new HashSet<String>();

    public ImageDownloader(Context context) {
        this(context, PathUtils.getDownloadImageDirectory());
    }

    public ImageDownloader(Context context, File imageSavedFile) {

        // The application context is held because it is later used off the caller's lifecycle, for
        // the folder scan and the toast.
        mAppContext = context.getApplicationContext();

        // A null directory falls back to the default one; if that is also null, mImageSavedDir
        // stays null and downloadPicture rejects every save.
        if (imageSavedFile == null) {
            imageSavedFile = PathUtils.getDownloadImageDirectory();
        }

        if (imageSavedFile != null) {
            mImageSavedDir = imageSavedFile.getAbsolutePath();
            checkDirectoryExist();
        }

        if (DEBUG) {
            Log.d(TAG, "Download image directory = " + mImageSavedDir);
        }

        mExtensionHashSet.add("JPG");
        mExtensionHashSet.add("JPEG");
        mExtensionHashSet.add("GIF");
        mExtensionHashSet.add("PNG");
        mExtensionHashSet.add("BMP");
        mExtensionHashSet.add("WBMP");
    }

    /**
     * Looper.quit drops messages still queued, so pending saves are discarded; nulling both fields
     * makes the next downloadImageAsync build a fresh thread.
     */
    public void quit() {
        if (mThreadWorker != null) {
            mThreadWorker.quit();
            mThreadWorker = null;
        }
        mDownloadHandler = null;
    }

    /**
     * 异步下载图片
     *
     * @param pictureUrl 图片url或本地路径
     */
    public void downloadImageAsync(String pictureUrl) {

        if (!TextUtils.isEmpty(pictureUrl)) {

            if (null == mThreadWorker) {
                mThreadWorker = new HandlerThread(Utility.getStandardThreadName("Download_Picture_Thread"));
                mThreadWorker.start();
                mDownloadHandler = new DownloadHandler(mThreadWorker.getLooper());
            }

            // Requests run one at a time, in the order queued, on the single worker thread.
            mDownloadHandler.obtainMessage(DOWNLOAD_MESSAGE, pictureUrl).sendToTarget();
        }
    }

    /**
     * 保存图片：优先从缓存或本地文件复制，失败时从网络下载<br>
     *
     * @param pictureUrl 网络url或本地路径
     */
    private synchronized long downloadPicture(String pictureUrl) {

        // Runs on the worker thread. The returned byte count comes only from a cache or local
        // copy; it stays 0 when the directory is null, the input is empty, or the file came from
        // the network download.
        long fileSize = 0;

        if (mImageSavedDir == null) {
            if (DEBUG) {
                Log.d(TAG, "downloadPicture " + " mPictureDir is empty!");
            }
        } else if (TextUtils.isEmpty(pictureUrl)) {
            if (DEBUG) {
                Log.d(TAG, "downloadPicture " + " url is empty!");
            }
        } else {
            String fileDir = mImageSavedDir;

            // Recreates the folder if it is missing at save time, not only at construction.
            checkDirectoryExist();

            // The appended timestamp gives each save of the same URL in a different millisecond
            // its own file name; if hashing yields nothing, the name is just the timestamp plus
            // .jpg.
            String pictureName = MD5Util.getHashedString(pictureUrl);
            if (TextUtils.isEmpty(pictureName)) {
                pictureName = String.valueOf(System.currentTimeMillis()) + ".jpg";
            } else {
                pictureName = pictureName + String.valueOf(System.currentTimeMillis());
                // The text after the last dot of the combined name decides this: if it is missing
                // or not a known image type, .jpg is appended.
                boolean add = needAddExtension(pictureName);
                if (add) {
                    pictureName = pictureName +  ".jpg";
                }
            }

            if (DEBUG) {
                Log.d(TAG, "downloadPicture " + " url = " + pictureUrl + "    name = " + pictureName);
            }
            File dstFile = new File(fileDir, pictureName);
            // A URL is looked up in the image loader's disk cache, and anything else is treated as
            // a local path; either way, a copy of more than 0 bytes counts as success.
            boolean isUrl = HttpUtils.isUrl(pictureUrl);
            if (isUrl) {
                File srcFile = ImageLoader.getInstance().getDiskImagePath(pictureUrl);
                if (srcFile != null && srcFile.exists()) {
                    fileSize = FileUtils.copyFile(srcFile, dstFile);
                }
            } else {
                File srcFile = new File(pictureUrl);
                if (srcFile.exists()) {
                    fileSize = FileUtils.copyFile(srcFile, dstFile);
                }
            }

            boolean downloadSuccess = fileSize > 0;

            // The network download runs only when nothing was copied and a network is connected;
            // offline, a failed copy ends in the failure toast.
            if (!downloadSuccess && NetworkUtils.isNetworkConnected()) {
                downloadSuccess = FileUtils.downloadStreamToFile(pictureUrl, dstFile);
            }

            if (downloadSuccess) {
                ImageScanner.scanImageFiles(mAppContext, fileDir, null, null);
            }

            final String toastText = downloadSuccess ? "已保存到 " + fileDir : "下载图片失败";

            // This code runs on the worker thread, and a Toast needs a looper thread, so it is
            // posted to the main handler.
            BaseApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mAppContext, toastText, Toast.LENGTH_SHORT).show();
                }
            });

        }

        return fileSize;
    }

    /**
     * Callers only reach this with mImageSavedDir non-null, since new File(null) would throw. A
     * SecurityException from mkdirs is only printed, and callers carry on.
     */
    private void checkDirectoryExist() {
        File dir = new File(mImageSavedDir);
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true for a name with no dot, a name ending in a dot, or an unknown extension, and
     * false for null, empty or known types. For example, "a.png" gives PNG, which is found, so
     * false; "a" gives true; "a." has a zero-length extension, so true.
     */
    private boolean needAddExtension(String pictureName) {
        if (!TextUtils.isEmpty(pictureName)) {
            int pointIndex = pictureName.lastIndexOf(".");
            if (pointIndex < 0) {
                return true;
            }else {
                int extensionLength = pictureName.length() - pointIndex - 1;
                if (extensionLength > 0) {
                    String extension = pictureName.substring(pointIndex + 1).toUpperCase();
                    if (mExtensionHashSet.contains(extension)) {
                        return false;
                    }else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles messages on the worker looper. As an inner class it reaches the owning downloader to
     * call downloadPicture.
     */
    @SuppressLint("HandlerLeak")
    class DownloadHandler extends Handler {

        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (DOWNLOAD_MESSAGE == msg.what) {
                String url = (String) msg.obj;
                ImageDownloader.this.downloadPicture(url);
            }
        }
    }

    public static String getHashedString(String str) {
        return getHashedString(str, true);
    }

    /**
     * Returns null for null input or input ending in '/'. Each byte of the MD5 of the UTF-8 bytes
     * is masked to 0..255 and appended as one or two lower-case hex digits; any exception leaves
     * the result null. With keepPostfix, the suffix is added after a dot, so input ending in
     * "a.png" gives the hex plus ".png".
     */
    public static String getHashedString(String str, boolean keepPostfix) {
        if (str == null || str.endsWith("/")) {
            return null;
        }
        String postfix = null;
        if (keepPostfix) {
            postfix = getSuffix(str);
        }
        MessageDigest md;
        StringBuilder buffer = null;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] dstbytes = md.digest(str.getBytes("UTF-8"));
            buffer = new StringBuilder();
            for (int i = 0; i < dstbytes.length; i++) {
                buffer.append(Integer.toHexString(dstbytes[i] & 0xFF));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (buffer != null && postfix != null) {
            return buffer.toString() + "." + postfix;
        } else if (buffer != null) {
            return buffer.toString();
        }
        return null;
    }

    /**
     * Returns the text after the last dot only when that dot follows the last slash. For example,
     * "h/a.png" gives "png"; "h.b/c" has its dot at 1 before the slash at 3, so null; input with
     * no dot gives null.
     */
    private static String getSuffix(String str) {
        int suffixPoint = str.lastIndexOf(".");
        int suffixSlash = str.lastIndexOf("/");
        if (suffixPoint >= suffixSlash && suffixPoint != -1) {
            return str.substring(suffixPoint + 1);
        } else {
            return null;
        }
    }

}
