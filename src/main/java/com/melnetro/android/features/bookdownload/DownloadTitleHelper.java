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
            case 1:
            case 2:
                return context.getString(R.string.book_download_waiting);
            case 3:
                return context.getString(R.string.downloading, downloadInfo.getPercent() + "%");
            case 4:
                return context.getString(R.string.download_tip_confirm);
            case 5:
                return context.getString(R.string.book_download_fail);
            case 6:
                return context.getString(R.string.downloaded);
            default:
                return context.getString(R.string.download);
        }
    }
}
