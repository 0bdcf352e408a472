/*
 * Logs in with WeChat through the UMeng share SDK. It first checks that WeChat is installed and
 * supported, then asks the SDK for platform user info with authorization required. It maps the
 * returned map into an Account and reports success, error or cancel. Completion uses the callback
 * passed to execute, while error and cancel go through the base listener field set by
 * super.execute.
 */
package com.melnetro.android.core.account.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.api.LoginCallback;
import com.melnetro.android.core.account.Gender.GenderUtils;
import com.melnetro.android.core.wechat.WXUtils2;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.StringUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 微信登录
 *
 */
public class WeChatLogin extends BaseLogin {

    @Override
    public void execute(final Context context, final LoginCallback callback) {
        // 判断是否安装微信，或者版本不支持
        if (!WXUtils2.isWXAppInstalledAndSupported(MelneTroApplication.getAppContext())) {
            // This case returns before super.execute, so the listener field is not set for this
            // call.
            if (null != callback) {
                callback.onError(-1, "weixin login not supported.");
            }
            return;
        }

        super.execute(context, callback);

        final UMShareConfig config = new UMShareConfig();
        // Set on the UMShareAPI instance before getPlatformInfo, so fetching user info also goes
        // through authorization.
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(context).setShareConfig(config);

        // The context is cast to Activity, so callers must pass one.
        UMShareAPI.get(context).getPlatformInfo((Activity) context, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                if (null != map && !map.isEmpty()) {
                    Account.AccountBuilder builder = new Account.AccountBuilder();
                    fillAccountInfo(builder, map);
                    Account account = builder.build();
                    // Both the unionid-based openId and the access token must be non-empty; an
                    // empty or null result map is also treated as a failure.
                    if (!TextUtils.isEmpty(account.openId) && !TextUtils.isEmpty(account.accessToken)) {
                        callback.onSuccess(builder.build());
                    } else {
                        callback.onError(-1, MelneTroApplication.getAppContext().getString(R.string.login_fail));
                    }
                } else {
                    callback.onError(-1, MelneTroApplication.getAppContext().getString(R.string.login_fail));
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                if (WeChatLogin.this.listener != null) {
                    // The SDK's action code is passed on as the error code.
                    WeChatLogin.this.listener.onError(action, "weixin login fail.");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

                if (WeChatLogin.this.listener != null) {
                    WeChatLogin.this.listener.onCancel();
                }
            }
        });
    }

    /**
     * Copies the SDK map into the builder: openId takes the unionid entry and the access token the
     * accessToken entry, the name fills both username and display name, and the icon url fills
     * both portrait fields.
     */
    private void fillAccountInfo(Account.AccountBuilder builder, Map<String, String> dataMap) {
        String openid = StringUtils.optVal(dataMap.get("openid"), "");
        String unionid = StringUtils.optVal(dataMap.get("unionid"), "");
        String access_token = StringUtils.optVal(dataMap.get("accessToken"), "");
        String screen_name = StringUtils.optVal(dataMap.get("name"), "");
        String profile_image_url = StringUtils.optVal(dataMap.get("iconurl"), "");
        // The raw gender text is kept and is also turned into a numeric id by
        // GenderUtils.parseGender.
        String genderCode = StringUtils.optVal(dataMap.get("gender"), "");
        String city = StringUtils.optVal(dataMap.get("city"), "");
        String province = StringUtils.optVal(dataMap.get("province"), "");
        String expiration = dataMap.get("expiration");
        String refresh_token = dataMap.get("refreshToken");

        // 用授权返回的用户信息填充账号
        builder
                .setLoginType(4)
                .setAccessToken(access_token)
                .setOpenId(unionid)
                .setUsername(screen_name)
                .setDisplayName(screen_name)
                .setPortraitUri(profile_image_url)
                .setPortraitUri2(profile_image_url)
                .setCity(city)
                .setProvince(province)
                .setGender(genderCode)
                .setGenderId(GenderUtils.parseGender(genderCode));
    }

    @Override
    public void release() {
        super.release();
    }

}
