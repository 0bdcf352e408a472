/*
 * Describes one download for the download provider, adding referer, user agent, notification,
 * network, size, integrity, type and business options to the base DownloadManager.Request.
 * toContentValues merges these onto the base class's values, so they take effect only when that
 * method is called. toUri percent-encodes the path of a URL before it becomes the request URI.
 * Builder gathers options in plain fields and build() applies them to a new request through the
 * chained setters.
 */
package com.melnetro.android.core.downloads.api;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.melnetro.android.core.downloads.DownloadManager;
import com.melnetro.android.core.downloads.WebAddress;

public class DownloadRequest extends DownloadManager.Request {

    private String mReceiverClassName;
    private boolean mNoIntegrity;
    /**
     * Read only when the running notification is shown; see the visibility mapping in
     * toContentValues.
     */
    private boolean mVisibleAfterCompleted = false;
    private String mReferer;
    private String mUserAgent;
    private boolean mWifiOnly;
    /**
     * Written as total_bytes only when positive, so the default 0 sends no size.
     */
    private long mContentLength;
    /**
     * 0 by default and 1 after autoDownload(); there is no call that resets it.
     */
    private int mDownloadType;
    private String mBusinessType;
    private String mBusinessId;

    public DownloadRequest(Uri uri) {
        super(uri);
    }

    public DownloadRequest setNoIntergrity(boolean noIntegrity) {
        mNoIntegrity = noIntegrity;
        return this;
    }

    public DownloadRequest setReceiverClassName(String receiverClassName) {
        mReceiverClassName = receiverClassName;
        return this;
    }

    public DownloadRequest setReferer(String referer) {
        mReferer = referer;
        return this;
    }

    public DownloadRequest setUserAgent(String userAgent) {
        mUserAgent = userAgent;
        return this;
    }

    public DownloadRequest setWifiOnly(boolean wifiOnly) {
        mWifiOnly = wifiOnly;
        return this;
    }

    public DownloadRequest setContentLength(long contentLength) {
        mContentLength = contentLength;
        return this;
    }

    public DownloadRequest setNotificationVisibleAfterCompleted(boolean visibleAfterCompleted) {
        mVisibleAfterCompleted = visibleAfterCompleted;
        return this;
    }

    public int getDownloadType() {
        return mDownloadType;
    }

    public void autoDownload() {
        mDownloadType = 1;
    }

    public void setBusinessType(String businessType) {
        mBusinessType = businessType;
    }

    public void setBusinessId(String businessId) {
        mBusinessId = businessId;
    }

    @Override
    protected ContentValues toContentValues(String packageName) {
        // Starts from the base class's values; because ContentValues.put replaces an existing key,
        // any key the base already set under one of the names below is overwritten.
        ContentValues values = super.toContentValues(packageName);
        putIfNonNull(values, "notificationpackage", packageName);
        putIfNonNull(values, "notificationclass", mReceiverClassName);
        putIfNonNull(values, "referer", mReferer);
        putIfNonNull(values, "useragent", mUserAgent);
        values.put("is_public_api", false);
        values.put("N_DOWNLOAD_TYPE", mDownloadType);

        // Shown with visible-after-completed gives 1, shown without it gives 0, and not shown
        // gives 2 whatever mVisibleAfterCompleted holds.
        values.put("visibility", mShowNotification ? (mVisibleAfterCompleted ? 1 : 0) : 2);
        if (mBusinessType != null) {
            values.put("C_BUSINESS_TYPE", mBusinessType);
        }
        if (mBusinessId != null) {
            values.put("C_BUSINESS_ID", mBusinessId);
        }

        // With wifiOnly false the key is left out rather than written with another value.
        if (mWifiOnly) {
            values.put("allowed_network_types", 2);
        }

        if (mContentLength > 0) {
            values.put("total_bytes", mContentLength);
        }

        // Destination 0 is written only when no destination URI was set on the base request.
        if (mDestinationUri == null) {
            values.put("destination", 0);
        }

        // Only true is ever written; false leaves the key absent.
        if (mNoIntegrity) {
            values.put("no_integrity", mNoIntegrity);
        }
        return values;
    }

    /**
     * Null or empty input gives null. Otherwise the URL is parsed into a WebAddress and its path
     * encoded; on any exception the stack trace is printed and the raw string is parsed. If the
     * WebAddress constructor succeeds but encodePath throws, webAddress is already assigned, so
     * its string form with the unencoded path is used.
     */
    public static Uri toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        WebAddress webAddress = null;
        try {
            webAddress = new WebAddress(url);
            webAddress.mPath = WebAddress.encodePath(webAddress.mPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (webAddress != null) ? Uri.parse(webAddress.toString()) : Uri.parse(url);
    }

    /**
     * Fields are package-private, so same-package code can read them directly.
     */
    public static class Builder {

        String downloadUrl;
        String destDir;
        String destName;
        boolean wifiOnly;
        boolean showNotification;
        String receiverClass;
        boolean autoDownload;
        boolean noIntegrity;
        String businessId;
        String businessType;

        public Builder autoDownload() {
            autoDownload = true;
            return this;
        }

        public Builder downloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder destDir(String destDir, String destName) {
            this.destDir = destDir;
            this.destName = destName;
            return this;
        }

        public Builder receiverClassName(String receiverClassName) {
            this.receiverClass = receiverClassName;
            return this;
        }

        public Builder showNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        public Builder business(String businessType, String businessId) {
            this.businessType = businessType;
            this.businessId = businessId;
            return this;
        }

        Builder wifiOnly(boolean wifiOnly) {
            this.wifiOnly = wifiOnly;
            return this;
        }

        public Builder noIntegrity(boolean noIntegrity) {
            this.noIntegrity = noIntegrity;
            return this;
        }

        DownloadRequest build() {
            // The URI comes from toUri, so an empty downloadUrl passes null to the constructor.
            DownloadRequest request = new DownloadRequest(toUri(downloadUrl));
            // 没有receiverClassName时，下载完成后仍显示通知
            request.setNotificationVisibleAfterCompleted(TextUtils.isEmpty(receiverClass));
            request.setDestinationDir(destDir, destName);
            request.setReceiverClassName(receiverClass);
            request.setShowRunningNotification(showNotification);
            request.setWifiOnly(false);
            request.setBusinessId(businessId);
            request.setBusinessType(businessType);
            request.setNoIntergrity(noIntegrity);

            // Only switches the type on; leaving autoDownload unset keeps the default type 0.
            if (autoDownload) {
                request.autoDownload();
            }

            return request;
        }
    }
}
