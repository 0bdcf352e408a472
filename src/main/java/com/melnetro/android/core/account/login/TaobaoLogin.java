/*
 * Logs in through the Taobao login SDK along one of two paths chosen on each call. When Taobao SSO
 * v2 is supported, it launches the Taobao app with device and app parameters and puts the callback
 * in DataHolder so it can be reached later. Otherwise it registers a login broadcast receiver and
 * starts the SDK's own login. The receiver reports success, cancel or failure to the stored
 * listener and unregisters itself after any of these three. The public static
 * buildAccountFromLogin reads the SDK's current session into an Account.
 */
package com.melnetro.android.core.account.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import anet.channel.util.ALog;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.info.AppInfo;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.taobao.android.sso.v2.launch.model.ISsoRemoteParam;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.login4android.constants.LoginEnvType;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.api.LoginCallback;
import com.melnetro.android.utils.AppUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.cache.DataHolder;

import mtopsdk.mtop.intf.MtopSetting;

/**
 * 使用淘宝SDK登录
 */
public class TaobaoLogin extends BaseLogin {

    /**
     * 登录初始化配置：关闭日志并设置Mtop。
     */
    public static void configure() {
        // 关闭日志
        ALog.setPrintLog(false);
        com.taobao.accs.utl.ALog.setPrintLog(false);

        // Gives Mtop the fixed app key index arguments and the current app version name.
        MtopSetting.setAppKeyIndex(0, 2);
        MtopSetting.setAppVersion(AppUtils.getAppVersionName());
    }

    @Override
    public void execute(final Context context, final LoginCallback taoCallback) {

        // Stores the callback in the base listener field, which both branches below and the
        // broadcast receiver use.
        super.execute(context, taoCallback);

        // Supplies the SSO launch with identifiers read from the login SDK's data provider and
        // from AppInfo.
        ISsoRemoteParam ssoRemoteParam = new ISsoRemoteParam() {

            @Override
            public String getTtid() {
                return DataProviderFactory.getDataProvider().getTTID();
            }

            @Override
            public String getImei() {
                return DataProviderFactory.getDataProvider().getImei();
            }

            @Override
            public String getImsi() {
                return DataProviderFactory.getDataProvider().getImsi();
            }

            @Override
            public String getServerTime() {
                return "null";
            }

            @Override
            public String getDeviceId() {
                return DataProviderFactory.getDataProvider().getDeviceId();
            }

            @Override
            public String getAppKey() {
                return DataProviderFactory.getDataProvider().getAppkey();
            }

            @Override
            public String getApdid() {
                return AppInfo.getInstance().getApdid();
            }

            @Override
            public String getUmidToken() {
                return AppInfo.getInstance().getUmidToken();
            }

            @Override
            public String getAtlas() {
                // Returns daily only when the data provider runs in the DEV environment, and an
                // empty string otherwise.
                return DataProviderFactory.getDataProvider().getEnvType() == LoginEnvType.DEV.getSdkEnvType() ? "daily" : "";
            }
        };

        if (SsoLogin.isSupportTBSsoV2(context)) {
            try {
                // The context must be an Activity; the listener is stored only after launchTao
                // returns, so a launch failure goes to onError and nothing is put in DataHolder.
                SsoLogin.launchTao((Activity) context, ssoRemoteParam);
                // 保存监听器，登录后进行回调。
                DataHolder.put("key_listener", this.listener);
            } catch (Exception e) {
                LogUtils.e("TRLogin", e.getMessage());
                listener.onError(-1, "SSO_LAUNCH_FAILED");
            }
        } else {
            try {
                // 注册广播接收者
                registerLoginReceiver();
                // 登录
                Login.login(true);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(-1, "NOTIFY_LOGIN_FAILED");
            }
        }
    }

    /**
     * 注册广播接收者
     */
    private void registerLoginReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // The intent action is converted by enum name; known actions other than the
                    // three handled ones reach default and leave the receiver registered for a
                    // later result.
                    LoginAction action = LoginAction.valueOf(intent.getAction());
                    if (action != null) {
                        switch (action) {
                            case NOTIFY_LOGIN_SUCCESS:
                                // 登录成功
                                listener.onSuccess(buildAccountFromLogin());
                                // Unregisters from the application context it was registered on,
                                // so the receiver stops after the first success, cancel or
                                // failure.
                                LoginBroadcastHelper
                                        .unregisterLoginReceiver(MelneTroApplication.getAppContext(), this);
                                break;
                            case NOTIFY_LOGIN_CANCEL:
                                listener.onCancel();
                                LoginBroadcastHelper
                                        .unregisterLoginReceiver(MelneTroApplication.getAppContext(), this);
                                break;
                            case NOTIFY_LOGIN_FAILED:
                                listener.onError(-1, "NOTIFY_LOGIN_FAILED");
                                LoginBroadcastHelper
                                        .unregisterLoginReceiver(MelneTroApplication.getAppContext(), this);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };

        LoginBroadcastHelper.registerLoginReceiver(MelneTroApplication.getAppContext(), receiver);
    }

    /**
     * 生成用户信息
     *
     * @return 用户信息
     */
    public static Account buildAccountFromLogin() {
        Account.AccountBuilder builder = new Account.AccountBuilder();
        // Login type 1 matches the TaobaoLogin case in LoginFactory.
        builder.setLoginType(1).setAccessToken(Login.getLoginToken());
        builder.setOpenId(Login.getUserId());
        // 设置头像
        builder.setPortraitUri(Login.getHeadPicLink());
        builder.setDisplayName(Login.getNick());
        // 设置sid
        builder.setAccessToken(Login.getSid());
        builder.setGenderId(0);
        // The username comes from the SNS nick while the display name uses the plain nick, and the
        // gender id is fixed at 0.
        builder.setUsername(Login.getSnsNick());
        return builder.build();
    }
}
