/*
 * Runs a download action only after network, storage and mobile-network checks pass; otherwise it
 * shows a toast or an alert on the top activity. A static flag records whether the mobile-network
 * prompt is still needed, and confirming the prompt clears the flag until reset is called.
 * verifyFileSign separately checks a finished file against its stored SHA-1 signature.
 */
package com.mivatec.feature.bookdownload;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.security.Sha1Util;

import java.io.File;

/**
 * 下载对话框条件判断
 */
public class DownloadHelper {
    /**
     * Stays true until the user confirms the mobile-network dialog; reset sets it back to true.
     */
    private static boolean mobileDownloadAllowed = true;

    /**
     * 是否需要移动网络下载确认
     */
    public static boolean needsMobileNetworkConfirm() {
        // Any network environment other than wifi needs confirmation, but only while the flag is
        // set.
        return !TextUtils.equals(NetworkUtils.getCurrentNetEnv(MelneTroApplication.getAppContext()),
                "wifi") && mobileDownloadAllowed;
    }

    /**
     * 网络未开启提示，存储空间提示，移动网络提示
     */
    public static void checkAndRunDownload(final String tip, final Runnable action) {
        Activity topActivity = MelneTroApplication.getApplication().getTopActivity();
        // Dialogs need a live activity. Without one, the storage and mobile checks are skipped,
        // and the action runs whenever the network is connected.
        boolean hasDialogPresenter = topActivity != null && !topActivity.isFinishing();

        // The checks run in order and only the first failure is reported. When there is no network
        // or storage is low, the action is not run.
        if (!NetworkUtils.isNetworkConnected()) {// 无网络
            ToastUtils.show(R.string.no_network);
        } else if (hasDialogPresenter &&
                !Utility.isExternalStorageAvailable(104857600L)) {// 有存储空间提示
            new AlertDialog.Builder(topActivity).setShowTitle(false).setMessage(R.string.storage_full)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else if (hasDialogPresenter && needsMobileNetworkConfirm()) {// 移动网络下
            new AlertDialog.Builder(topActivity).setShowTitle(false).setMessage(R.string.download_tip_net)
                    .setPositiveButton(R.string.download_tip_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing the flag before running the action makes later downloads
                            // skip this dialog until reset is called.
                            mobileDownloadAllowed = false;
                            if (action != null) {
                                action.run();
                            }
                        }
                    }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            if (action != null) {
                action.run();
            }
        }
    }

    public static void reset() {
        mobileDownloadAllowed = true;
    }

    /**
     * download finish check file sign.
     */
    public static boolean verifyFileSign(BookDownloadStateInfo downloadStateInfo) {
        boolean isValid = false;
        // A null info always fails verification.
        if (downloadStateInfo == null) {
            return false;
        }
        String fileSign = downloadStateInfo.getFileSign();
        if (TextUtils.isEmpty(fileSign)) {
            // 签名为空，默认验证成功
            return true;
        }
        long startTime = 0;
        if (AppConfig.DEBUG) {
            startTime = System.currentTimeMillis();
        }
        // Hashes the whole file at the stored path. The comparison below ignores letter case.
        String localFileSign = Sha1Util.getFileSha1(new File(downloadStateInfo.getFilePath()));
        if (AppConfig.DEBUG) {
            long usedTime = System.currentTimeMillis() - startTime;
            LogUtils.e("DownloadHelper", "download finish check file sign: fileSign= " + fileSign
                    + ",localFileSign= " + localFileSign + ", useTime= " + usedTime);
        }
        if (!TextUtils.isEmpty(fileSign)) {
            isValid = fileSign.equalsIgnoreCase(localFileSign);
        }
        return isValid;
    }
}
