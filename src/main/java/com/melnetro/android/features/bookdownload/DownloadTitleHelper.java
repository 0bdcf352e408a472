/*
 * Picks the download button text from a book's download state, using the plain download text when
 * there is no state or the state is unknown.
 */
package com.melnetro.android.features.bookdownload;

import android.content.Context;

import com.melnetro.android.main.R;

/**
 * 下载按钮的文字：按下载状态（见 DownloadInfo）取。
 */
public class DownloadTitleHelper {

    public static String getTitle(Context context, DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return context.getString(R.string.download);
        }
        switch (downloadInfo.getState()) {
            case DownloadInfo.STATE_WAITING:
            // State 2 has no constant in DownloadInfo but shows the same text as waiting.
            case 2:
                return context.getString(R.string.book_download_waiting);
            case DownloadInfo.STATE_DOWNLOADING:
                // The percent is passed as text, so 42 fills the string's format slot as "42%".
                return context.getString(R.string.downloading, downloadInfo.getPercent() + "%");
            case DownloadInfo.STATE_PAUSED:
                return context.getString(R.string.download_tip_confirm);
            case DownloadInfo.STATE_FAILED:
                return context.getString(R.string.book_download_fail);
            case DownloadInfo.STATE_DOWNLOADED:
                return context.getString(R.string.downloaded);
            default:
                return context.getString(R.string.download);
        }
    }
}
