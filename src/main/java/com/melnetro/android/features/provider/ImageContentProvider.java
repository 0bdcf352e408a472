/*
 * Serves cached or downloaded images through content URIs whose path carries a Base64-encoded
 * image URL and an optional Base64-encoded query string. openFile decodes both values and asks the
 * image loader for the URL's disk-cache file. If that file exists, openFile returns a read-only
 * descriptor to it; if not and the network is up, it starts an asynchronous load and returns null.
 * Once the decode succeeds, every outcome is also posted as an ImageEventObject on the event bus,
 * carrying the decoded query so subscribers can match it to their request. Every other
 * ContentProvider operation throws UnsupportedOperationException.
 */
package com.melnetro.android.features.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;

import com.bravadex.android.core.imageloader.ImageCache;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.decode.Result;
import com.bravadex.android.core.imageloader.task.DefaultImageLoaderTask;
import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.event.api.EventBusWrapper;
import com.melnetro.android.utils.security.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/**
 * 图片文件提供器
 */
public class ImageContentProvider extends ContentProvider {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "ImageContentProvider";
    /**
     * Base for the URIs this provider reads: under it the path segments are "images", then the
     * encoded URL at index 1 and the optional encoded query at index 2.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.melnetro.android.provider/images/");

    /**
     * Both loader fields are filled lazily by initLoaders on the first openFile, under the
     * provider's lock.
     */
    private ImageLoader imageLoader;
    private EmptyImageLoaderTask loaderTask;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Serialising opens keeps the lazy setup in initLoaders from running twice at once. The
        // mode argument is ignored, and files are always opened read-only.
        synchronized (this) {
            return openImageFile(uri);
        }
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not supported by this provider, uri = " + uri);
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not supported by this provider, uri = " + uri);
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider, uri = " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider, uri = " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider, uri = " + uri);
    }

    /**
     * Each field is created once and then reused, so calling this again is harmless; it relies on
     * the caller holding the lock taken in openFile.
     */
    private void initLoaders() {
        if (null == loaderTask) {
            loaderTask = new EmptyImageLoaderTask(getContext());
        }
        if (null == imageLoader) {
            imageLoader = ImageLoader.getInstance();
        }
    }

    /**
     * Returns a descriptor only on a cache hit whose open succeeds; otherwise it returns null, and
     * the caller learns the result from the posted event instead.
     */
    private ParcelFileDescriptor openImageFile(final Uri uri) {
        if (null == uri) {
            return null;
        }

        initLoaders();

        // parse url from uri
        List<String> pathSegments = uri.getPathSegments();
        int pathSegmentCount = null == pathSegments ? 0 : pathSegments.size();
        // For example, ".../images/<u>/<q>" gives ["images", "<u>", "<q>"], a count of 3, while
        // ".../images/" gives ["images"], a count of 1, which is rejected here.
        if (pathSegmentCount < 2) {
            if (DEBUG) {
                LogUtils.e(TAG, "ImageContentProvider.openFile uri pathSegments parse error: " + uri);
            }
            return null;
        }
        //origin encoded url string
        String base64Url = pathSegments.get(1);
        // The query segment is optional; when it is missing, an empty string is decoded in its
        // place.
        String base64Query = pathSegmentCount > 2 ? pathSegments.get(2) : "";
        //decoded url, query
        final String url, query;
        try {
            byte[] urlBytes = Base64.decode(base64Url, 8);
            byte[] queryBytes = Base64.decode(base64Query, 8);
            // The value is doubly encoded: the Base64 decode yields the bytes of a percent-encoded
            // string (turned into text with the default charset), which Uri.decode then unescapes.
            url = Uri.decode(new String(urlBytes));
            query = Uri.decode(new String(queryBytes));
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                LogUtils.e(TAG, "ImageContentProvider.openFile uri data parse error: " + uri);
            }
            return null;
        }

        // check local disk cache exists
        final File localPath = imageLoader.getDiskImagePath(url);
        final boolean localPathExists = localPath != null && localPath.exists();

        if (DEBUG) {
            LogUtils.d(TAG, "ImageContentProvider.openFile begin ========");
            LogUtils.i(TAG, "    base64Url= " + base64Url);
            LogUtils.i(TAG, "    base64Query= " + base64Query);
            LogUtils.i(TAG, "    uri = " + uri);
            LogUtils.i(TAG, "    url = " + url);
            LogUtils.i(TAG, "    query = " + query);
            LogUtils.i(TAG, "    localPath = " + localPath);
            LogUtils.i(TAG, "    localPath exists = " + localPathExists);
        }

        // local disk cache exists, return it
        if (localPathExists) {
            // fd stays null unless the open succeeds, and it is returned as is.
            ParcelFileDescriptor fd = null;
            try {
                final long startTime = System.currentTimeMillis();
                //open file descriptor
                fd = ParcelFileDescriptor.open(localPath, ParcelFileDescriptor.MODE_READ_ONLY);
                if (DEBUG) {
                    long loadFinishTime = System.currentTimeMillis();
                    LogUtils.i(TAG, "    ParcelFileDescriptor.open succeed!   time = " + (loadFinishTime - startTime) + " ms");
                }

                //post event
                postImageEvent(ImageEventObject.STATUS_SUCCEED, query, Uri.fromFile(localPath));
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "    ParcelFileDescriptor.open exception, error = " + e.getMessage());
                }
                postImageEvent(ImageEventObject.STATUS_SUCCEED, query, Uri.parse(url));
            }
            if (DEBUG) {
                LogUtils.d(TAG, "ImageContentProvider.openFile end ==========");
            }
            return fd;
        }

        // network unavailable, return null directly
        if (!NetworkUtils.isNetworkConnected()) {
            if (DEBUG) {
                LogUtils.e(TAG, "    network is NOT connected.");
                LogUtils.d(TAG, "ImageContentProvider.openFile end ==========");
            }
            postImageEvent(ImageEventObject.STATUS_FAILED, query, null);
            return null;
        }

        if (DEBUG) {
            LogUtils.i(TAG, "   async load image url = " + url);
        }

        //load image asynchronously
        imageLoader.loadImage(url, null, new OnLoadImageListener() {
            @Override
            public void onLoadImage(Object o, Result result) {
                //re-check local disk cache
                File img = imageLoader.getDiskImagePath(o);
                //is ready
                boolean isReady = img != null && img.exists();

                //post event
                if (isReady) {
                    postImageEvent(ImageEventObject.STATUS_SUCCEED, query, Uri.fromFile(img));
                } else {
                    postImageEvent(ImageEventObject.STATUS_FAILED, query, null);
                }

                //log
                if (DEBUG) {
                    LogUtils.i(TAG, "    async load image finish, succeed = " + isReady + ", url = " + url);
                    LogUtils.d(TAG, "ImageContentProvider.openFile end ==========");
                }
            }
        }, loaderTask);

        return null;
    }

    /**
     * A new event is built for each post. The query echoes the request so subscribers can tell
     * concurrent loads apart, and uri is null on failure.
     */
    private void postImageEvent(int status, String query, Uri uri) {
        ImageEventObject eventObject = new ImageEventObject();
        eventObject.query = query;
        eventObject.uri = uri;
        eventObject.status = status;
        EventBusWrapper.post(eventObject);
    }


    /**
     * Overrides the stream decode and the disk-cache stream read so that each returns null; the
     * provider needs only the cached file, never a decoded image.
     */
    private static class EmptyImageLoaderTask extends DefaultImageLoaderTask {
        public EmptyImageLoaderTask(Context c) {
            super(c);
        }

        @Override
        protected Result onDecodeStream(Object imageKeyObject, InputStream is, boolean needCache) {
            return null;
        }

        @Override
        protected InputStream onLoadStreamFromDiskCache(ImageCache imageCache, String imageUriObj) {
            return null;
        }
    }
}
