/*
 * A non-cancellable dialog that hosts a LoginDialogView. The night mode flag and custom title are
 * stored by their setters and applied only when onCreate builds the view, so they must be set
 * before the dialog is first shown. setListener forwards straight to the view, which exists only
 * after onCreate has run.
 */
package com.melnetro.android.core.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

public class LoginDialog extends Dialog {

    private LoginDialogView loginView;
    /* 内容 主副标题、按钮颜色等 */
    private boolean mIsNightMode;
    private String customTitle;

    public LoginDialog(@NonNull Context context) {
        super(context, R.style.NoTitleDialog);
        init(context);
    }

    /**
     * The back key and outside touches cannot dismiss it, so the user leaves through the view's
     * close or login buttons.
     */
    private void init(Context context) {
        /* 初始化设置 */
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 设置视图 */
        loginView = new LoginDialogView(getContext());
        loginView.setNightMode(mIsNightMode);
        loginView.setCustomTitle(customTitle);
        setContentView(loginView);

        /* 居中 和 上移30 */
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.y = -Utility.dip2px(getContext(), 30);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Returns null until onCreate has built the view.
     */
    public LoginDialogView getLoginView() {
        return loginView;
    }

    public void setListener(LoginListener listener) {
        loginView.setListener(listener);
    }

    // ---------------------------------外部调用配置
    public void setNightMode(boolean isNightMode) {
        this.mIsNightMode = isNightMode;
    }

    public void setCustomTitle(String loginTitle) {
        this.customTitle = loginTitle;
    }
}
