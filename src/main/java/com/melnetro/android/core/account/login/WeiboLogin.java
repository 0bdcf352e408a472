/*
 * Logs in with Weibo by starting LoginAssistActivity as a host, running SSO authorization from it,
 * and then fetching the user's profile with the granted token. The assist activity hands itself
 * back through onActivityReady, which starts authorization. It forwards onActivityResult to the
 * SsoHandler so the SDK can finish. After a successful authorization the profile request runs on a
 * worker thread, and its result reaches the UI thread as a two-element array: a success flag, then
 * either the Account or an error message. Success, cancel and failure all finish the host activity
 * before notifying the listener.
 */
package com.melnetro.android.core.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.api.LoginCallback;
import com.melnetro.android.core.account.Gender.GenderUtils;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.ArrayUtils;
import com.melnetro.android.utils.StringUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLogin extends BaseLogin {

    /**
     * Set by startWeiboAuth and cleared by release; activity results are forwarded only while it
     * is non-null.
     */
    private SsoHandler ssoHandler;

    /**
     * Registers the Weibo SDK with an AuthInfo that holds the app key and two redirect values.
     */
    public static void install(Context context) {
        // 注册微博sdk
        AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://books.example", "http://books.example");
        WbSdk.install(context, authInfo);
    }

    @Override
    public void execute(Context context, final LoginCallback callback) {
        super.execute(context, callback);

        LoginAssistActivity.start(context, new LoginAssistActivity.LoginAssistCallback() {

            @Override
            public void onActivityReady(Activity activity) {
                // Only a weak reference is kept, so finishActivity later finds the host only while
                // it is still alive.
                activityRef = new WeakReference<>(activity);
                Activity host = activityRef.get();
                startWeiboAuth(host);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (ssoHandler != null) {
                    // Lets the SDK complete authorization from the result returned to the assist
                    // activity.
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        });
    }

    /**
     * start to perform weibo auth.
     */
    void startWeiboAuth(Activity host) {
        // load weibo auth info sdk.
        ssoHandler = new SsoHandler(host);

        WbAuthListener listener = new WbAuthListener() {
            @Override
            public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {

                // 处理登录结果后，需要finish activity。
                finishActivity();

                if (oauth2AccessToken != null && oauth2AccessToken.isSessionValid()) {
                    final String accessToken = oauth2AccessToken.getToken();
                    // The profile request URL carries the access token, the app key and the uid
                    // from the token.
                    final String userInfoUrl =
                            "https://api.weibo.com/2/users/show.json?access_token=" + accessToken + "&source="
                            + "YOUR_WEIBO_APP_KEY" + "&uid=" + oauth2AccessToken.getUid();
                    Task getUserInfoTask = new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public Object onExecute(TaskManager taskManager, Object input) {
                            boolean success = false;
                            // 请求获取user info。
                            Account account = null;
                            StringResponseInfo stringResponseInfo = NetworkRequest.fetchSync(userInfoUrl);
                            Object errorMessage = "";
                            // A null response or an empty raw body skips parsing and reports a
                            // fixed error message.
                            boolean hasResponse = stringResponseInfo != null && !TextUtils.isEmpty(stringResponseInfo.getRawData());
                            if (hasResponse) {
                                String data = stringResponseInfo.getRawData();
                                try {
                                    JSONObject dataObject = new JSONObject(data);
                                    Account.AccountBuilder builder = new Account.AccountBuilder();
                                    builder.setLoginType(3);
                                    // openId，必需数据
                                    builder.setOpenId(dataObject.optString("idstr"));
                                    String name = dataObject.optString("screen_name");
                                    builder.setDisplayName(name);
                                    builder.setUsername(name);
                                    String picUrl = dataObject.optString("profile_image_url");
                                    builder.setPortraitUri2(picUrl);
                                    // The portrait prefers avatar_large and falls back to
                                    // profile_image_url, which also fills the second portrait
                                    // field.
                                    builder.setPortraitUri(StringUtils.optVal(dataObject.optString("avatar_large"), picUrl));        // 添加大图头像
                                    String gender = "";
                                    String genderCode = dataObject.optString("gender");
                                    // Gender codes m and f become the Chinese words for male and
                                    // female; any other code leaves gender empty before
                                    // parseGender.
                                    if ("m".equals(genderCode)) {
                                        gender = "男";
                                    } else if ("f".equals(genderCode)) {
                                        gender = "女";
                                    }
                                    builder.setGender(gender);
                                    builder.setGenderId(GenderUtils.parseGender(gender));       // 性别Id
                                    builder.setAccessToken(accessToken);                        // 保存AccessToken
                                    account = builder.build();
                                    // isValidAccount checks only that openId, taken from idstr, is
                                    // non-empty.
                                    success = isValidAccount(account);        // 需要保证关键账户字段有值。
                                    if (!success) {
                                        errorMessage = "invalid weibo account.";
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    errorMessage = e.getMessage();
                                }
                            } else {
                                errorMessage = "get weibo user info error.";
                            }
                            // Example: a JSON parse error gives {false, exception message}, and a
                            // valid account gives {true, account}.
                            return new Object[]{success, success ? account : errorMessage};
                        }
                    };
                    Task execCallback = new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public Object onExecute(TaskManager taskManager, Object input) {
                            LoginCallback loginCallback = WeiboLogin.this.listener;
                            // With no listener the input is set to null and nothing is reported.
                            if (loginCallback == null) {
                                input = null;
                            } else if (input != null && input instanceof Object[]) {
                                Object[] objs = (Object[]) input;
                                // Success needs at least two elements, with a true Boolean first
                                // and an Account second.
                                if (ArrayUtils.length(objs) >= 2 && Boolean.class.isInstance(objs[0]) && (Boolean) objs[0] && Account.class.isInstance(objs[1])) {
                                    loginCallback.onSuccess((Account) objs[1]);
                                } else {
                                    // A second element that is not a String, such as a null
                                    // exception message, falls back to the fixed unknown-error
                                    // text.
                                    String errorMessage = ArrayUtils.length(objs) >= 2 && String.class.isInstance(objs[1]) ? (String) objs[1] : "unknow error.";
                                    loginCallback.onError(-1, errorMessage);
                                }
                            }
                            return input;
                        }
                    };
                    // A fresh TaskManager runs the worker task and then the UI callback task for
                    // each successful authorization.
                    new TaskManager("weibo-login-get-user-info").next(getUserInfoTask).next(execCallback).execute();
                } else {
                    if (WeiboLogin.this.listener != null) {
                        // A missing or invalid session is reported as an error, and no profile
                        // request is made.
                        WeiboLogin.this.listener.onError(-1, "invalid weibo session");
                    }
                }
            }

            @Override
            public void cancel() {
                finishActivity();
                if (WeiboLogin.this.listener != null) {
                    WeiboLogin.this.listener.onCancel();
                }
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                finishActivity();
                if (WeiboLogin.this.listener != null) {
                    WeiboLogin.this.listener.onError(-1, errorMessage.getErrorMessage());
                }
            }
        };

        // 注册sinaListener
        ssoHandler.authorize(listener);
    }

    @Override
    public void release() {
        super.release();
        // Setting the handler to null means activity results forwarded later are ignored.
        this.ssoHandler = null;
    }
}
