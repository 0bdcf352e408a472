/*
 * Turns a request, either a URL or path string or an ILoadImage, into an InputStream, and then
 * decodes that stream into a Result holding a bitmap, a GifDrawable or only flags. Network loads
 * are downloaded to a temporary file, copied into the ImageCache and then read back from the disk
 * cache. Local paths are opened directly. Decoding peeks at the stream header to choose among a
 * GIF path, a big-image path, a WebP path and BitmapFactory. A bitmap decode that yields nothing
 * clears the disk cache entry. The cache and the WebP flag are shared state from
 * SimpleImageLoadTask, and without a cache network loads return null.
 */
package com.bravadex.android.core.imageloader.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.core.imageloader.ILoadImage;
import com.bravadex.android.core.imageloader.ImageCache;
import com.bravadex.android.core.imageloader.data.DataFetcher;
import com.bravadex.android.core.imageloader.data.HttpUrlFetcher;
import com.bravadex.android.core.imageloader.decode.Result;
import com.bravadex.android.core.imageloader.utils.APIUtils;
import com.bravadex.android.core.imageloader.utils.FileUtils;
import com.bravadex.android.core.imageloader.utils.GifUtils;
import com.bravadex.android.core.imageloader.utils.HttpUtils;
import com.bravadex.android.core.imageloader.utils.ImageUtils;
import com.bravadex.android.gif.GifDrawable;
import com.bravadex.android.webp.WebpUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class DefaultImageLoaderTask extends SimpleImageLoadTask {
    protected Context mAppContext;

    public DefaultImageLoaderTask(Context appContext) {
        // Only the application context is kept, so a long-lived task never holds on to the
        // Activity or other context it was built with.
        mAppContext = appContext.getApplicationContext();
    }

    /**
     * Called once for each network load; subclasses can override it to supply a different fetcher.
     */
    public DataFetcher<InputStream> createDataFetcher() {
        return new HttpUrlFetcher();
    }

    @Override
    public InputStream downloadStream(Object data) {
        return onLoadStream(data);
    }

    @Override
    public Result decodeStream(Object data, InputStream is, boolean isSupportGif) {
        Result result;
        try {
            result = onDecodeStream(data, is, isSupportGif);
        } catch (Exception e) {
            e.printStackTrace();
            result = new Result();
        }
        return result;
    }

    /**
     * ILoadImage requests bring their own headers, while String requests are sent with no headers.
     * Any other data type yields a null stream.
     */
    private InputStream onLoadStream(Object data) {
        InputStream is = null;
        if (data instanceof ILoadImage) {
            ILoadImage loadImage = (ILoadImage) data;
            String url = loadImage.getUrl();
            is = onLoadStream(url, loadImage.getHeader());
        } else if (data instanceof String) {
            String url = (String) data;
            Map<String, String> header = null;
            is = onLoadStream(url, header);
        }
        return is;
    }

    /**
     * A bounds-only decode reads the width and height without allocating pixels. It returns null
     * when there is no descriptor, which is the case for every stream that is not a
     * FileInputStream.
     */
    private BitmapFactory.Options createJustDecodeBoundsOpts(FileDescriptor fd) {
        BitmapFactory.Options opts = null;
        if (fd != null) {
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, opts);
        }
        return opts;
    }

    /**
     * Without bounds options (non-file streams) an image is never treated as big.
     */
    private boolean checkBigImage(BitmapFactory.Options opts) {
        boolean isBigImage = false;
        if (opts != null) {
            int outWidth = opts.outWidth;
            int outHeight = opts.outHeight;
            isBigImage = ImageUtils.checkIsBigImage(outWidth, outHeight);
        }
        return isBigImage;
    }

    /**
     * Decoders are tried in this order: GIF if the header matches, then the big-image path if the
     * file bounds say so, then WebP, then BitmapFactory. Null input gives a null result, while any
     * other failure leaves an unsucceeded Result.
     */
    protected Result onDecodeStream(final Object data, InputStream is, boolean isSupportGif) {
        Result result = null;
        if (is != null && data != null) {
            if (DEBUG) {
                Log.i(TAG, "ImageLoaderTask#onDecodeStream() begin ==========");
                Log.i(TAG, "    data = " + data);
            }

            long start = System.currentTimeMillis();
            boolean isGif = false;
            boolean isWebp = false;
            boolean isBigImage = false;

            FileDescriptor fd = null;
            result = new Result();

            boolean isWepSupported = mIsWebpSupported;
            BufferedInputStream bis;

            BitmapFactory.Options justDecodeBoundsOpts = null;
            // Only a file-backed stream yields a descriptor, so GIF-from-descriptor, the big-image
            // check and sample sizing all depend on this step.
            if (is instanceof FileInputStream) {
                try {
                    fd = ((FileInputStream) is).getFD();
                    justDecodeBoundsOpts = createJustDecodeBoundsOpts(fd);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The header is only sniffed when a GIF or WebP check could change the decoder choice;
            // otherwise the stream is just buffered.
            if (isSupportGif || isWepSupported) {
                bis = new BufferedInputStream(is, 8 * 1024);
                byte[] headerBytes = new byte[12];
                try {
                    // The mark and reset rewind the buffered stream, so whichever decoder runs
                    // next still reads from the first byte.
                    bis.mark(12);
                    bis.read(headerBytes, 0, 12);
                    bis.reset();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the header read failed, headerBytes stays zero-filled and both checks are
                // expected to fail, falling back to the plain bitmap decoder.
                isGif = isSupportGif && GifUtils.isGif(headerBytes);
                isWebp = isWepSupported && WebpUtils.isWebp(headerBytes);
            } else {
                bis = new BufferedInputStream(is);
            }
            // The flag stays true on every non-GIF path, and on the GIF path only when a
            // descriptor exists.
            boolean needToCloseStream = true;
            try {
                // TODO: if decode bitmap, mucn memory will be used;
                // if decode stream, it's difficult to limit the bitmap memory usage.
                // SO, some solutions need to be thought out help limit bitmap memory
                // usage.

                if (isGif) {
                    result = decodeGif(data, fd, bis);
                    // a gif decoded from the stream keeps using it, so it stays open
                    needToCloseStream = fd != null;
                } else {
                    boolean bitmapDecoderNeeded = true;

                    // Big-image detection needs the descriptor bounds, so it is never true for
                    // non-file streams.
                    isBigImage = checkBigImage(justDecodeBoundsOpts);
                    if (isBigImage) {
                        result = decodeBitImage(data, bis, null);
                        bitmapDecoderNeeded = false;
                    } else if (isWebp) {
                        // From API 17 on, WebP data goes to BitmapFactory. Older devices try
                        // WebpUtils first and fall back to BitmapFactory when that result did not
                        // succeed.
                        if (APIUtils.hasJellyBeanMR1()) {
                            bitmapDecoderNeeded = true;
                        } else {
                            result = decodeWebp(data, bis, new Runnable() {
                                @Override
                                public void run() {
                                    if (DEBUG) {
                                        Log.e(TAG, "    decodeWebp failed!!!");
                                    }
                                }
                            });
                            bitmapDecoderNeeded = !result.succeed;
                        }
                    }
                    if (bitmapDecoderNeeded) {
                        // A null bitmap here triggers clearing the cached file, so a damaged
                        // download is fetched again on the next load. An OutOfMemoryError inside
                        // decodeBitmap does not clear it.
                        result = decodeBitmap(data, bis, justDecodeBoundsOpts, new Runnable() {
                            @Override
                            public void run() {
                                DefaultImageLoaderTask.this.clearDiskCache(data);
                                if (DEBUG) {
                                    Log.e(TAG, "    decodeBitmap failed,  remove the disk cache file.");
                                }
                            }
                        });
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (needToCloseStream) {
                    // Both the original stream and its buffered wrapper are closed.
                    closeSafely(is);
                    closeSafely(bis);
                }
            }

            if (DEBUG) {
                Log.i(TAG, "    data = " + data);
                Log.i(TAG, "    result = " + result);
                Log.i(TAG, "    isBigImage = " + isBigImage);
                Log.i(TAG, "    isGif = " + isGif);
                Log.i(TAG, "    isWebp = " + isWebp);
                Log.i(TAG, "    isGifSupported = " + isSupportGif);
                Log.i(TAG, "    isWepSupported = " + isWepSupported);
                Log.i(TAG, "    time = " + (System.currentTimeMillis() - start) + " ms");
                Log.i(TAG, "ImageLoaderTask#onDecodeStream() end ============");
            }
        }

        return result;
    }

    /**
     * A non-empty string that HttpUtils accepts as a URL is fetched over the network, and any
     * other non-empty string is opened as a file path. Null or empty strings give null.
     */
    protected InputStream onLoadStream(String data, Map<String, String> header) {
        InputStream is;
        if (!TextUtils.isEmpty(data)) {
            if (HttpUtils.isUrl(data)) {
                is = loadStreamFromNet(data, header);
            } else {
                is = loadStreamFromFile(data);
            }
        } else {
            is = null;
        }

        return is;
    }

    /**
     * 检测到数据损坏等异常时，需要清除本地缓存
     */
    public void clearDiskCache(Object data) {
        // String keys are cleared directly; ILoadImage data is cleared by its URL.
        if (mImageCache != null && data instanceof String) {
            mImageCache.clearDiskCache((String) data);
        } else if (mImageCache != null && data instanceof ILoadImage) {
            mImageCache.clearDiskCache(((ILoadImage) data).getUrl());
        }
    }

    /**
     * 扩展接口，如业务需要使用不同的读取缓存的方式（如：增加数据解密及回调处理）
     */
    protected InputStream onLoadStreamFromDiskCache(ImageCache imageCache, String data) {
        return imageCache.getStreamFromDiskCache(data);
    }

    /**
     * A missing or unreadable file logs the exception and returns null.
     */
    private InputStream loadStreamFromFile(String data) {
        File file = new File(data);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fis;
    }

    /**
     * Returns null when there is no network connection, no cache, or the fetch is not reported as
     * successful. Otherwise the bytes are fetched, written to a temporary file, copied into the
     * cache, and the caller gets a stream read back from the disk cache.
     */
    private InputStream loadStreamFromNet(final String data, final Map<String, String> header) {
        if (DEBUG) {
            long threadId = Thread.currentThread().getId();
            Log.i(TAG, "loadStreamFromNet() begin ============");
            Log.d(TAG, "    url = " + data);
            Log.d(TAG, "    header = " + header + ",   thread id = " + threadId);
        }

        InputStream is = null;

        Context appContext = mAppContext;
        if (HttpUtils.isNetworkConnected(appContext)) {
            long start = System.currentTimeMillis();
            final ImageCache cache = mImageCache;
            if (cache != null) {
                DataFetcher<InputStream> dataFetcher = createDataFetcher();
                // The callback returns true only after addStreamToCache has been called. The
                // temporary file is deleted in the finally block whether or not caching succeeded.
                final boolean succeed = dataFetcher.loadData(data, header, new DataFetcher.DataCallback<InputStream>() {
                    @Override
                    public boolean onFinish(InputStream stream) {
                        if (DEBUG) {
                            long threadId = Thread.currentThread().getId();
                            Log.d(TAG, "    begin to download stream to temp file.    thread id = " + threadId);
                        }

                        File tmpFile = downloadStreamToFile(data, stream);

                        if (tmpFile != null && tmpFile.exists()) {
                            if (DEBUG) {
                                Log.d(TAG, "    downloadStreamToFile()   succeed = true");
                            }
                            FileInputStream inputStream = null;
                            try {
                                inputStream = new FileInputStream(tmpFile);
                                cache.addStreamToCache(data, inputStream);
                                return true;
                            } catch (FileNotFoundException e) {
                                if (DEBUG) {
                                    Log.e(TAG, "    addStreamToCache  exception = " + e);
                                }
                            } finally {
                                closeSafely(inputStream);
                                boolean deleted = tmpFile.delete();
                                if (DEBUG) {
                                    Log.i(TAG, "    delete the temp file result = " + deleted + ",  file = " + tmpFile);
                                }
                            }
                        } else {
                            if (DEBUG) {
                                Log.e(TAG, "    downloadStreamToFile()   succeed = false");
                            }
                        }

                        return false;
                    }
                });

                // Returning the disk cache copy instead of the network stream means decoding
                // always reads a complete, stored file.
                if (succeed) {
                    is = onLoadStreamFromDiskCache(cache, data);
                }

                long end = System.currentTimeMillis();
                if (DEBUG) {
                    Log.i(TAG, "    ImageLoaderTask#loadStreamFromNet()    fetch stream and save to cache total time = " + (end - start) + ",   succeed = " + succeed + ",  url = " + data);
                    Log.i(TAG, "    url = " + data);
                    Log.i(TAG, "loadStreamFromNet() end ============");

                }
            }
        }
        return is;
    }

    /**
     * Writes the fetched stream into the disk cache directory under a name built from the key hash
     * and the thread id, for example hash + "_temp_" + 12. Two threads fetching the same URL
     * therefore never write the same file. The source stream is closed here.
     */
    private File downloadStreamToFile(String data, InputStream stream) {
        File dst = null;
        ImageCache cache = mImageCache;
        if (cache != null) {
            long threadId = Thread.currentThread().getId();
            File diskCacheDir = cache.getDiskCacheDir();
            if (!diskCacheDir.exists()) {
                // Directory creation is serialised across all task instances sharing this class.
                synchronized (DefaultImageLoaderTask.class) {
                    diskCacheDir.mkdirs();
                }
            }
            String hashKey = ImageCache.hashKeyForDisk(data);
            boolean succeed = false;
            String fileName = hashKey + "_temp_" + String.valueOf(threadId);
            dst = new File(diskCacheDir, fileName);
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(dst);
                succeed = HttpUtils.copyStream(stream, os) > 0;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                closeSafely(stream);
                closeSafely(os);
            }

            // A copy that reports zero bytes or fails to open counts as a failure: the partial
            // file is removed and null is returned.
            if (!succeed) {
                dst.delete();
            }
            dst = succeed ? dst : null;
        }

        return dst;
    }

    /**
     * The file descriptor is preferred when one exists, and the buffered stream is used otherwise.
     * An IOException from GifDrawable propagates to onDecodeStream, which catches it.
     */
    protected Result decodeGif(Object data, FileDescriptor fd, InputStream stream) throws IOException {
        if (DEBUG) {
            Log.i(TAG, "    call decodeGif() =====");
        }
        GifDrawable d = null;
        if (fd != null) {
            d = new GifDrawable(fd);
        } else if (stream != null) {
            d = new GifDrawable(stream);
        }

        Result result = getResult();
        result.isGif = true;
        result.data = data;
        result.drawable = d;
        result.succeed = true;
        result.bitmap = null;
        result.isBigImage = false;

        return result;
    }

    /**
     * The failure action runs only when reading or decoding throws. A null bitmap without an
     * exception just leaves succeed false, which makes onDecodeStream fall back to BitmapFactory.
     */
    protected Result decodeWebp(Object data, InputStream stream, Runnable failAction) {
        if (DEBUG) {
            Log.i(TAG, "    call decodeWebp() =====");
        }
        Bitmap bitmap = null;
        try {
            byte[] datas = FileUtils.getBytes(stream, 2048);
            bitmap = WebpUtils.webpToBitmap(datas);
        } catch (OutOfMemoryError | IOException e) {
            e.printStackTrace();
            if (failAction != null) {
                failAction.run();
            }
        }

        Result result = getResult();
        result.bitmap = bitmap;
        result.data = data;
        result.succeed = (bitmap != null);
        result.drawable = null;
        result.isWebp = true;
        result.isGif = false;
        result.isBigImage = false;

        return result;
    }

    protected Result decodeBitImage(Object data, InputStream stream, Runnable failAction) {
        if (DEBUG) {
            Log.i(TAG, "    call decodeBitImage() =====");
        }

        Bitmap bitmap = null;

        Result result = getResult();
        result.bitmap = bitmap;
        result.data = data;
        result.succeed = true;
        result.drawable = null;
        result.isGif = false;
        result.isBigImage = true;

        return result;
    }

    /**
     * Sampling uses the bounds taken from the file descriptor. Without them, or for plain String
     * data, the image is decoded at full size.
     */
    protected Result decodeBitmap(Object data, InputStream stream, BitmapFactory.Options justDecodeBoundsOpts, Runnable failAction) {
        if (DEBUG) {
            Log.i(TAG, "    call decodeBitmap() =====");
        }
        Bitmap bitmap = null;
        ILoadImage loadImage;
        if (data instanceof ILoadImage) {
            loadImage = (ILoadImage) data;
        } else {
            loadImage = null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = getSampleSize(loadImage, justDecodeBoundsOpts);
        try {
            bitmap = BitmapFactory.decodeStream(stream, null, opts);
            // The failure action runs only for a null return, not for an OutOfMemoryError.
            if (bitmap == null && failAction != null) {
                failAction.run();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        Result result = getResult();
        result.bitmap = bitmap;
        result.data = data;
        result.succeed = (bitmap != null);
        result.drawable = null;
        result.isGif = false;
        result.isBigImage = false;
        return result;
    }

    /**
     * Returns 1 unless the request is an ILoadImage and the bounds decode gave real dimensions;
     * BitmapFactory sets -1 on a bounds error. The request's own value is used when positive. For
     * example, 4 makes a 4000x3000 source decode as 1000x750, while 0 or a negative value becomes
     * 1.
     */
    protected int getSampleSize(ILoadImage loadImage, BitmapFactory.Options opts) {
        int sampleSize = 1;
        if (loadImage != null && opts != null) {
            int outWidth = opts.outWidth;
            int outHeight = opts.outHeight;
            boolean cancel = opts.mCancel;
            boolean correct = (!cancel) && (outWidth != -1) && (outHeight != -1);
            if (correct) {
                sampleSize = loadImage.getSampleSize(opts);
                if (sampleSize <= 0) {
                    sampleSize = 1;
                }
            }
        }

        return sampleSize;
    }

    protected void closeSafely(Closeable closeable) {
        HttpUtils.closeSafely(closeable);
    }

    /**
     * Every decode path builds its Result here, so a subclass can supply its own Result instances.
     */
    protected Result getResult() {
        return new Result();
    }
}
