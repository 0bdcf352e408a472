/*
 * Carries a snapshot of one download's progress, which DownloadAPI.notifyDetailDownloadListener
 * hands to DownloadDetailStateListener. setData fills every field at once and derives the content
 * Uri from the id and the completion fraction from the byte counts. setCurrentBytes alone does not
 * recompute that fraction.
 */
package com.melnetro.android.core.downloads.api;

import android.content.ContentUris;
import android.net.Uri;

import com.melnetro.android.core.downloads.Downloads;

public class DownloadDetail {

    private int mOriginStatus;
    private String mUrl;
    private String mPath;
    private Uri mDownloadUri;
    private long mId;
    private long mCurrentBytes;
    private long mTotalBytes;
    private String mBusinessType;
    private String mBusinessId;
    private float mPercent;

    public void setData(int originStatus, long downloadId, String url,
            String path, long currentBytes, long totalBytes,
            String businessType, String businessId) {
        mOriginStatus = originStatus;
        mId = downloadId;
        // Built the same way as the Uris DownloadAPI uses, so it can be compared with or passed to
        // those methods.
        mDownloadUri = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, mId);
        mUrl = url;
        mPath = path;
        mCurrentBytes = currentBytes;
        mTotalBytes = totalBytes;
        // A fraction, not a percentage: 512 of 2048 bytes gives 0.25. A zero total gives 0 instead
        // of dividing by zero, while a total of -1 makes the result negative.
        mPercent = (mTotalBytes == 0) ? 0 : ((float) mCurrentBytes / (float) mTotalBytes);
        mBusinessType = businessType;
        mBusinessId = businessId;
    }

    public int getOriginStatus() {
        return mOriginStatus;
    }

    public long getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public Uri getDownloadUri() {
        return mDownloadUri;
    }

    public float getPercent() {
        return mPercent;

    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public String getPath() {
        return mPath;
    }
    
    public String getBusinessType() {
        return mBusinessType;
    }
    
    public String getBusinessId() {
        return mBusinessId;
    }

    public long getCurrentBytes() {
        return mCurrentBytes;
    }

    public void setCurrentBytes(long mCurrentBytes) {
        this.mCurrentBytes = mCurrentBytes;
    }

    /**
     * Compares the raw provider status stored by setData.
     */
    public boolean isCancelled() {
        return Downloads.Impl.STATUS_CANCELED == mOriginStatus;
    }
}
