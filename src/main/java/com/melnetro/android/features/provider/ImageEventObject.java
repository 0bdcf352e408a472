/*
 * Event that ImageContentProvider posts for each image request: a status code, the request's
 * decoded query, and a file URI, a URL, or null.
 */
package com.melnetro.android.features.provider;

import android.net.Uri;

import com.melnetro.android.NoProGuard;

public class ImageEventObject implements NoProGuard {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_SUCCEED = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_ERROR = 3;

    public String query;
    public Uri uri;
    public int status;
}
