/*
 * Holds one snapshot of a download, with its id, byte counts, State, stored data string, reason,
 * creation time, URL and business tags. Its setters are filled in from outside; the getters derive
 * percent, file path, resumability and completion from the stored values. Static helpers convert
 * between raw provider statuses, DownloadManager STATUS_* codes and the State enum. The id is
 * fixed at construction from the URI and is -1 when the URI has no numeric last segment.
 */
package com.melnetro.android.core.downloads.api;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.core.downloads.DownloadManager;
import com.melnetro.android.core.downloads.Downloads;

public class DownloadState {

    private final Uri mUri;
    private final long mDownloadId;
    private long mCurrentBytes;
    private long mTotalBytes;
    /**
     * A fresh snapshot reports NOT_START until setState is called.
     */
    private State mState = State.NOT_START;
    private String mData;
    /**
     * canResume compares this value against 1008.
     */
    private long mReason;
    /**
     * Starts true; only same-package code can read or change it.
     */
    private boolean mQuerySucceed = true;
    private long mCreateTime;
    private String downloadUrl;
    private String mBusinessType;
    private String mBusinessId;

    /**
     * Pending, running, paused by the app and successful count as not interrupted; any other
     * value, including unknown ones, counts as interrupted.
     */
    public static boolean isInterrupt(int status) {
        switch (status) {
            case Downloads.Impl.STATUS_PENDING:
            case Downloads.Impl.STATUS_RUNNING:
            case Downloads.Impl.STATUS_PAUSED_BY_APP:
            case Downloads.Impl.STATUS_SUCCESS:
                return false;
            default:
                return true;
        }
    }

    /**
     * Raw provider codes first pass through DownloadManager.translateStatus, then through
     * State.convert.
     */
    public static State convertOriginState(int status) {
        return State.convert(DownloadManager.translateStatus(status));
    }

    /**
     * Inverse of State.convert: unknown states fall back to STATUS_PENDING, the same code as
     * NOT_START.
     */
    public static int convertToDownloadStatus(State state) {
        // A null state throws NullPointerException here, because a switch on an enum dereferences
        // it.
        switch (state) {
            case NOT_START:
                return DownloadManager.STATUS_PENDING;
            case DOWNLOADING:
                return DownloadManager.STATUS_RUNNING;
            case DOWNLOAD_PAUSED:
                return DownloadManager.STATUS_PAUSED;
            case DOWNLOADED:
                return DownloadManager.STATUS_SUCCESSFUL;
            case DOWNLOAD_FAILED:
                return DownloadManager.STATUS_FAILED;
            default:
                return DownloadManager.STATUS_PENDING;
        }
    }

    public enum State {
        NOT_START,
        DOWNLOADING,
        DOWNLOAD_PAUSED,
        DOWNLOADED,
        DOWNLOAD_FAILED;

        /**
         * Expects the translated STATUS_* codes of DownloadManager; anything else maps to NOT_START.
         */
        public static State convert(int downloadStatus) {
            switch (downloadStatus) {
                case DownloadManager.STATUS_PENDING:
                    return NOT_START;
                case DownloadManager.STATUS_RUNNING:
                    return DOWNLOADING;
                case DownloadManager.STATUS_PAUSED:
                    return DOWNLOAD_PAUSED;
                case DownloadManager.STATUS_FAILED:
                    return DOWNLOAD_FAILED;
                case DownloadManager.STATUS_SUCCESSFUL:
                    return DOWNLOADED;
                default:
                    return NOT_START;
            }
        }
    }

    public DownloadState(Uri uri) {
        mUri = uri;
        mDownloadId = parseId(uri);
    }

    /**
     * ContentUris.parseId reads the last path segment as a long, so a URI ending in 42 gives 42. A
     * null URI or a non-numeric segment throws, and that becomes -1.
     */
    public static long parseId(Uri uri) {
        long id;
        try {
            id = ContentUris.parseId(uri);
        } catch (Exception e) {
            id = -1L;
        }
        return id;
    }

    public Uri getUri() {
        return mUri;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    public long getCurrentBytes() {
        return mCurrentBytes;
    }

    public void setCurrentBytes(long size) {
        mCurrentBytes = size;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public void setTotalBytes(long size) {
        mTotalBytes = size;
    }

    /**
     * Uses integer division, truncating toward zero; 512 of 2048 bytes gives 25. An unknown total
     * of zero or below reports 0 instead of dividing by zero.
     */
    public long getDownloadPercent() {
        return mTotalBytes > 0 ? mCurrentBytes * 100 / mTotalBytes : 0;
    }

    public State getState() {
        return mState;
    }

    /**
     * A paused download can always resume; a failed one only when its reason differs from 1008.
     * All other states return false.
     */
    public boolean canResume() {
        return mState == State.DOWNLOAD_PAUSED || (mState == State.DOWNLOAD_FAILED && mReason != 1008L);
    }

    public void setState(State state) {
        mState = state;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public String getPath() {
        String path = null;
        if (!TextUtils.isEmpty(mData)) {
            Uri uri = Uri.parse(mData);
            if (uri.getScheme() == null) {
                path = mData;
            } else {
                path = uri.getPath();
            }
        }
        return path;
    }

    public long getReason() {
        return mReason;
    }

    public void setReason(long reason) {
        mReason = reason;
    }

    boolean isQuerySucceed() {
        return mQuerySucceed;
    }

    void setQuerySucceed(boolean querySucceed) {
        mQuerySucceed = querySucceed;
    }

    public boolean isCompleted() {
        return mState == State.DOWNLOADED;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getBusinessType() {
        return mBusinessType;
    }

    public void setBusinessType(String businessType) {
        mBusinessType = businessType;
    }

    public String getBusinessId() {
        return mBusinessId;
    }

    public void setBusinessId(String businessId) {
        mBusinessId = businessId;
    }

    public boolean isDownloading() {
        return mState == State.DOWNLOADING;
    }

    /**
     * Logs under the tag DownloadManager. Reason, creation time, URL and business fields are left
     * out.
     */
    public void logInfo() {
        Log.i("DownloadManager", "Download State begin ======");
        Log.i("DownloadManager", "ID      : " + mDownloadId);
        Log.i("DownloadManager", "URI     : " + mUri);
        Log.i("DownloadManager", "DATA    : " + mData);
        Log.i("DownloadManager", "PATH    : " + getPath());
        Log.i("DownloadManager", "TOTAL   : " + mTotalBytes);
        Log.i("DownloadManager", "CURRENT : " + mCurrentBytes);
        Log.i("DownloadManager", "PERCENT : " + getDownloadPercent() + "%");
        Log.i("DownloadManager", "STATE   : " + mState);
        Log.i("DownloadManager", "Download State end ========");
    }
}
