/*
 * Shows toasts through ToastUtils and reads the reader's own night-mode setting on every call, so
 * each toast follows the current reader setting, even right after it changes.
 */
package com.melnetro.android.reader.ui;

import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.utils.ToastUtils;

/**
 * 阅读器 Toast：跟随阅读器自己的夜间模式显示。
 */
public class ReaderToast {

    public static void show(int resId) {
        ToastUtils.showResToastWithMode(resId, isNightMode());
    }

    public static void showText(String text) {
        ToastUtils.showToastWithMode(text, isNightMode());
    }

    private static boolean isNightMode() {
        return ReaderSettings.getInstance(BaseApplication.getAppContext()).isNightMode();
    }
}
