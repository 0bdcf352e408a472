/*
 * Collects login screen options and turns them into an Intent for starting login. Builder2 holds
 * defaults (login mode 0, day mode, transition type 1, config check and third-party login on) and
 * hands itself to the private constructor, which copies every field. build() supplies a
 * LOGIN/"native"/"unknown" source when none was set. buildIntent then writes each option as an
 * extra and chooses intent flags by whether the caller's Context is an Activity.
 */
package com.melnetro.android.core.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * description:参数集合
 */

public final class LoginParams {

    /**
     * Every setter returns the builder so calls can be chained; any field never set keeps the
     * default written beside it.
     */
    public static class Builder2 {
        //登录方式
        private int loginMode = 0;
        // 默认日间
        private boolean nightMode;

        private String dialogTitle;

        private int flags = 0;
        private UserAccountAction loginSource;
        /**
         * 是否需要校验配置
         */
        private boolean userSettingForLogin = true;
        /**
         * 第三方登录
         */
        public boolean thirdLogin = true;
        /**
         * 页面入场动画类型
         */
        private int transitionType = 1;

        public Builder2 setLoginMode(int loginMode) {
            this.loginMode = loginMode;
            return this;
        }

        public Builder2 setNightMode(boolean nightMode) {
            this.nightMode = nightMode;
            return this;
        }

        public Builder2 setDialogTitle(String dialogTitle) {
            this.dialogTitle = dialogTitle;
            return this;
        }

        public Builder2 setTransitionType(int transitionType) {
            this.transitionType = transitionType;
            return this;
        }

        public LoginParams build() {
            // Because of this fallback, a LoginParams made through build() always carries a
            // non-null loginSource.
            if (loginSource == null) {
                loginSource = new UserAccountAction(
                        UserAccountAction.UserAccountActionEnum.LOGIN, "native", "unknown");
            }
            return new LoginParams(this);
        }

    }

    /**
     * The initializer is always overwritten by the constructor with the builder's value, which
     * itself defaults to 1.
     */
    public int transitionType = 1;

    /** 登录的来源 */
    public UserAccountAction loginSource;

    int loginMode = 0;

    final int flags;

    boolean nightMode;

    String dialogTitle;

    /**
     * 是否需要校验配置
     */
    private final boolean userSettingForLogin;
    /**
     * 第三方登录
     */
    private final boolean thirdLogin;

    private LoginParams(Builder2 builder) {

        loginSource = builder.loginSource;
        flags = builder.flags;
        userSettingForLogin = builder.userSettingForLogin;
        thirdLogin = builder.thirdLogin;
        transitionType = builder.transitionType;
        loginMode = builder.loginMode;
        nightMode = builder.nightMode;
        dialogTitle = builder.dialogTitle;
    }

    /**
     * With null params the intent gets no extras, and only the flag rules below apply to it.
     */
    public static Intent buildIntent(Context mContext, LoginParams params) {
        Intent intent = new Intent();
        if (params != null) {
            intent.putExtra("intent_extra_key_night_mode", params.nightMode);
            intent.putExtra("intent_extra_key_login_mode", params.loginMode);
            intent.putExtra("intent_extra_key_login_dialog_title", params.dialogTitle);
            intent.putExtra("intent_extra_key_login_src", params.loginSource);
            intent.putExtra("intent_extra_key_user_setting_for_login", params
                    .userSettingForLogin);
            intent.putExtra("intent_extra_key_third_login", params.thirdLogin);
            intent.putExtra("intent_extra_key_transition_type", params.transitionType);
        }
        // Starting an activity from a Context that is not an Activity, such as the Application,
        // requires FLAG_ACTIVITY_NEW_TASK, so it is always added on this branch.
        if (!(mContext instanceof Activity)) {
            // Only positive custom flags are used. They are OR-ed with NEW_TASK, so flags =
            // FLAG_ACTIVITY_CLEAR_TOP gives NEW_TASK | CLEAR_TOP, while flags of 0 give NEW_TASK
            // alone.
            if (params != null && params.flags > 0) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | params.flags);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            // From an Activity the custom flags are applied unchanged; with flags of 0 or null
            // params the intent keeps no flags.
            if (params != null && params.flags > 0) {
                intent.setFlags(params.flags);
            }
        }

        return intent;
    }

}
