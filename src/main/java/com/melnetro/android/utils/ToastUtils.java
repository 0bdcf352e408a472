/*
 * Shows short toasts near the bottom of the screen through one shared Toast with a custom layout,
 * reused on every call so a new message replaces the current one. The public methods take the day
 * or night mode from AppDisplayHelper or from the caller. Each posts its work with
 * Utility.runOnUiThread, where setupToastView runs before the text is set and the toast shown.
 * setupToastView builds the shared toast, root view and text field on first use. On every call it
 * reapplies the colours, duration and gravity.
 */
package com.melnetro.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetro.android.app.AppDisplayHelper;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.main.R;

/**
 * Toast 工具
 * <p>
 * 用一个 Toast 实例重复使用，更高效
 * 底部显示
 * 支持日间模式 & 夜间模式
 */
public class ToastUtils {

    /**
     * These three fields are created together in setupToastView and kept for the life of the
     * process; they are built from the application context.
     */
    private static Toast toast;
    private static TextView toastText;
    private static View mRootView;

    /**
     * 显示 Toast，2s 时间
     *
     * @param text 显示的文本
     */
    public static void showToast(String text) {
        // Night mode is read when this is called, not when the posted Runnable runs.
        showToastWithMode(text, AppDisplayHelper.isNightMode());
    }

    /**
     * 显示 Toast，2s 时间
     *
     * @param sourceId 要显示的文本
     */
    public static void show(int sourceId) {
        // sourceId is a string resource id, which TextView.setText(int) resolves.
        showResToastWithMode(sourceId, AppDisplayHelper.isNightMode());
    }

    public static void show(String text) {
        showToast(text);
    }

    /**
     * 指定 mode，显示 toast
     */
    public static void showToastWithMode(final String text, final boolean night) {
        Utility.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Must come first, because it creates toast and toastText on the first call and
                // setText would otherwise meet null fields.
                setupToastView(night);
                toastText.setText(text);
                toast.show();
            }
        });
    }

    /**
     * 指定 mode，显示固定文案的 toast
     */
    public static void showResToastWithMode(final int sourceId, final boolean night) {
        Utility.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setupToastView(night);
                toastText.setText(sourceId);
                toast.show();
            }
        });
    }

    /**
     * synchronized keeps two threads from building the shared toast twice. The styling is
     * reapplied on each call, so a mode change between toasts takes effect.
     */
    public synchronized static TextView setupToastView(boolean night) {
        Context context = BaseApplication.getAppContext();
        if (toast == null) {
            // The default view that makeText creates is replaced below by the inflated layout.
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            mRootView = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
            toastText = (TextView) mRootView.findViewById(R.id.toast_text);
            toast.setView(mRootView);
        }
        if (night) {
            mRootView.setBackgroundResource(R.drawable.toast_bg_shape_night);
            toastText.setTextColor(context.getResources()
                    .getColor(R.color.color_toast_text_night));
        } else {
            mRootView.setBackgroundResource(R.drawable.toast_bg_shape);
            toastText.setTextColor(context.getResources()
                    .getColor(R.color.color_toast_text));
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        // The 96dp offset from the bottom is converted to pixels for the screen density, for
        // example 288px at density 3.0.
        toast.setGravity(Gravity.BOTTOM, 0, Utility.dip2px(context, 96.0f));
        return toastText;
    }
}
