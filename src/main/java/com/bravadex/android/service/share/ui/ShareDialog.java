/*
 * Shows a ShareDialogView in a full-width, bottom-anchored, dimmed dialog. The setters only store
 * values. onCreate, which runs when the dialog is first shown, hands them all to a new
 * ShareDialogView and calls readyView, so they must be set before show(), and later changes do not
 * reach the view. The view gets a reference back to this dialog so it can dismiss it after a
 * supported selection or cancel it on a cancel tap.
 */
package com.bravadex.android.service.share.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.R;

import java.util.List;

public class ShareDialog extends Dialog {

    private List<PlatformConfig.PLATFORM> mList;

    private ShareDialogView.OnCancelListener mOnCancelListener;

    private ShareDialogView mDialogView;

    private OnShareSelectListener mListener;

    private boolean mIsNight;

    private boolean mIsBigIcon;

    public ShareDialog(Context context) {
        // The no-theme constructor applies the shareboard style; the other constructors leave
        // styling to the caller.
        super(context, R.style.umeng_socialize_shareboard);
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialogView = new ShareDialogView(getContext());
        mDialogView.setDialog(this);
        mDialogView.setOnShareSelectListener(mListener);
        mDialogView.setOnCancelListener(mOnCancelListener);
        mDialogView.setSupportPlatform(mList);
        mDialogView.setNightMode(mIsNight);
        mDialogView.setBigIcon(mIsBigIcon);
        // readyView reads every value set above, so it must stay after them.
        mDialogView.readyView();
        setContentView(mDialogView);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        // Dims the content behind the dialog to 70 percent.
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.umeng_socialize_shareboard_animation);
    }

    public void setNightMode(boolean isNight) {
        mIsNight = isNight;
    }

    public void setBigIcon(boolean isBigIcon) {
        mIsBigIcon = isBigIcon;
    }

    public void setOnShareSelectListener(OnShareSelectListener listener) {
        mListener = listener;
    }

    public void setOnCancelListener(ShareDialogView.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    public void setSupportPlatform(List<PlatformConfig.PLATFORM> list) {
        mList = list;
    }

    public interface OnShareSelectListener {

        /**
         * isSupport is the result of ShareUtil.checkPlatformAvailable for the tapped platform;
         * onSelect fires whether or not the platform is supported.
         */
        void onSelect(PlatformConfig.PLATFORM platform, boolean isSupport);
    }

}
