/*
 * Holds one book download's stored fields together with its live byte counts and
 * download-framework state. It derives a uiState number from the local state and that framework
 * state. Every setLocalState or setDownloadState call recomputes uiState, so it reflects both
 * values unless setUiState overrides it until the next such call. The boolean queries classify the
 * download from the same two values, and resetState returns the info to local state 100.
 */
package com.mivatec.feature.bookdownload;

import com.melnetro.android.core.downloads.api.DownloadState;

public class BookDownloadStateInfo {
    // 书包类型
    private int mBagType = 1;    // 1： 默认书包

    private String bookId;
    private String mBookName;

    private String mDownloadUrl;
    private String downloadQueryKey;
    private String filePath;

    /**
     * These counts are not stored in the table; they are filled from the download framework and
     * read by getProgress.
     */
    private long mCurrentBytes;
    private long mTotalBytes;

    private String fileSign;

    private String mImageUrl;

    private String mUserId;
    private String mErrorMessage;

    /**
     * Starts at 100, the value that resetState restores and that isDownloadable accepts.
     */
    private int localState = 100;
    private DownloadState.State downloadState;

    /**
     * Set by computeUiState; it is 0 when no mapping applies.
     */
    private int uiState;

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String bookName) {
        this.mBookName = bookName;
    }

    public int getBagType() {
        return mBagType;
    }

    public void setBagType(int type) {
        this.mBagType = type;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getDownloadQueryKey() {
        return downloadQueryKey;
    }

    public void setDownloadQueryKey(String downloadQueryKey) {
        this.downloadQueryKey = downloadQueryKey;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public long getCurrentBytes() {
        return mCurrentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.mCurrentBytes = currentBytes;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.mTotalBytes = totalBytes;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public DownloadState.State getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState.State downloadState) {
        this.downloadState = downloadState;
        // Recomputing uiState here and in setLocalState keeps it in step whichever of the two
        // values is set last.
        this.uiState = computeUiState(this.localState, this.downloadState);
    }

    public void setLocalState(int localState) {
        this.localState = localState;
        this.uiState = computeUiState(this.localState, this.downloadState);
    }

    public int getLocalState() {
        return localState;
    }

    public String getFileSign() {
        return fileSign;
    }

    public void setFileSign(String fileSign) {
        this.fileSign = fileSign;
    }

    public int getUiState() {
        return uiState;
    }

    /**
     * This value lasts only until the next setLocalState or setDownloadState call recomputes it.
     */
    public void setUiState(int uiState) {
        this.uiState = uiState;
    }


    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    /**
     * Only local state 103 defers to the framework state. Example: localState 104 gives 3 whatever
     * the framework says, 103 with DOWNLOADING also gives 3, and 100, or 103 with a null state,
     * gives 0.
     */
    private int computeUiState(int localState, DownloadState.State downState) {
        int state = 0;
        if (localState == 103) {
            // 由下载框架的状态决定
            state = transformDownloadState(downState);
        } else if (localState == 101) {
            state = 1;
        } else if (localState == 102) {
            state = 5;
        } else if (localState == 104) {
            state = 3;
        } else if (localState == 105) {
            state = 5;
        } else if (localState == 106) {
            state = 6;
        }

        return state;
    }

    /**
     * DOWNLOAD_PAUSED and DOWNLOADED both map to 4, so uiState alone cannot tell them apart. A
     * null state maps to 0.
     */
    private int transformDownloadState(DownloadState.State downloadState) {
        int state = 0;
        if (downloadState == DownloadState.State.NOT_START) {
            state = 2;
        } else if (downloadState == DownloadState.State.DOWNLOADING) {
            state = 3;
        } else if (downloadState == DownloadState.State.DOWNLOAD_PAUSED) {
            state = 4;
        } else if (downloadState == DownloadState.State.DOWNLOAD_FAILED) {
            state = 5;
        } else if (downloadState == DownloadState.State.DOWNLOADED) {
            state = 4;
        }

        return state;
    }

    /**
     * Gives a percentage held to the range 0..99. Example: 512 of 1024 bytes gives 50, 1024 of
     * 1024 gives 100 and is then capped at 99, and a total of 0 returns 0 without dividing.
     */
    public int getProgress() {
        return mTotalBytes != 0 ? Math.min(Math.max(Math.abs((int) ((mCurrentBytes * 100) / (float) mTotalBytes)), 0), 99) : 0;
    }

    /**
     * Under 103, a uiState of 4 also counts, which covers DOWNLOADED as well as DOWNLOAD_PAUSED.
     */
    public boolean isDownloadable() {
        return localState == 100
                || localState == 102
                || localState == 105
                || (localState == 103 && (uiState == 4 || downloadState == DownloadState.State.DOWNLOADING|| downloadState == DownloadState.State.DOWNLOAD_PAUSED|| downloadState == DownloadState.State.DOWNLOAD_FAILED));
    }

    public boolean isDefaultBag() {
        return mBagType == 1;
    }

    /**
     * 下载中
     */
    public boolean isRunning() {
        // Local states 101 and 104 count as running whatever the framework state is. Under 103,
        // only DOWNLOADING or NOT_START count.
        return localState == 101
                || localState == 104
                || (localState == 103 && downloadState != null && (downloadState == DownloadState.State.DOWNLOADING || downloadState == DownloadState.State.NOT_START));
    }


    /**
     * 已失败
     */
    public boolean isFailed() {
        return localState == 103
                && downloadState == DownloadState.State.DOWNLOAD_FAILED;
    }

    /**
     * 已暂停
     */
    public boolean isPaused() {
        return localState == 103
                && downloadState != null
                && downloadState == DownloadState.State.DOWNLOAD_PAUSED;
    }

    /**
     * 已完成
     */
    public boolean isLocallyReady() {
        return localState == 106
                && downloadState != null
                && downloadState == DownloadState.State.DOWNLOADED;
    }

    /**
     * 下载在框架中已完成
     */
    public boolean isDownloadFinished() {
        // Because && binds tighter than ||, this is true for DOWNLOADED under local state 103 or
        // under local state 105.
        return localState == 103
                && downloadState == DownloadState.State.DOWNLOADED
                ||
                localState == 105
                && downloadState != null
                && downloadState == DownloadState.State.DOWNLOADED;
    }

    /**
     * Ends at local state 100 with NOT_START, which gives uiState 0. Book id, URLs, file path and
     * user are kept.
     */
    public void resetState() {
        setCurrentBytes(0);
        setTotalBytes(0);
        setDownloadQueryKey("");
        setFileSign("");
        setLocalState(100);
        setDownloadState(DownloadState.State.NOT_START);
    }


    @Override
    public String toString() {
        return "BookDownloadStateInfo{" +
                "mBagType=" + mBagType +
                ", mBookId='" + bookId + '\'' +
                ", mLocalState=" + localState +
                ", mDownState=" + downloadState +
                ", mUIState=" + uiState +
                ", mBookName='" + mBookName + '\'' +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mCurrentBytes=" + mCurrentBytes +
                ", mTotalBytes=" + mTotalBytes +
                ", mUserId='" + mUserId + '\'' +
                ", mFileSign='" + fileSign +
                '\'' +
                ", mDownloadQueryKey='" + downloadQueryKey + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mFilePath='" + filePath + '\'' +
                '}';
    }
}
