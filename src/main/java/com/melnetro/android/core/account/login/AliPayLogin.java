/*
 * Logs a user in through Alipay authorization by chaining three tasks on one TaskManager. A
 * worker-thread task asks the app server for a signed query string and hands it to the Alipay
 * AuthTask. A UI-thread task parses the returned map and either builds an Account, reports a
 * cancel or reports an error. A last UI-thread task checks the account before calling onSuccess.
 * The TaskManager and AuthTask stay in fields so release can clear the AuthTask and drop queued
 * tasks, and the callback is used directly rather than stored in the base listener field.
 */
package com.melnetro.android.core.account.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.mivatec.feature.ApiUrls;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.api.LoginCallback;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝授权登录
 */
public class AliPayLogin extends BaseLogin {

    private static String TAG = "AliPayLogin";
    private TaskManager taskManager;
    /**
     * Created on the worker thread during execute and kept so release can hand it to
     * AlipayAuthCleaner.
     */
    private AuthTask authTask;
    /**
     * Splits the raw AuthTask map into its status and memo, then parses the ampersand-separated
     * result string for the open id, auth code and result code, removing quotes when removeQuote
     * is set.
     */
    private static class AuthResult {
        private String resultStatus;
        private String result;
        private String memo;
        private String authCode;
        private String openId;
        private String resultCode;

        public AuthResult(Map<String, String> rawResult, boolean removeQuote) {
            if (rawResult != null) {
                for (String key : rawResult.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = rawResult.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        result = rawResult.get(key);
                    } else if (TextUtils.equals(key, "memo")) {
                        memo = rawResult.get(key);
                    }
                }

                // Example: result_code="200"&auth_code="abc" yields two segments; the first gives
                // resultCode 200 and the second authCode abc, once the key prefix and the quotes
                // are removed.
                String[] resultValue = result.split("&");
                for (String value : resultValue) {
                    if (value.startsWith("alipay_open_id")) {
                        openId = stripQuotes(getValue("alipay_open_id=", value), removeQuote);
                        continue;
                    }

                    if (value.startsWith("auth_code")) {
                        authCode = stripQuotes(getValue("auth_code=", value), removeQuote);
                        continue;
                    }

                    if (value.startsWith("result_code")) {
                        resultCode = stripQuotes(getValue("result_code=", value), removeQuote);
                        continue;
                    }
                }
            }
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getMemo() {
            return memo;
        }

        public String getResultCode() {
            return resultCode;
        }

        public String getAuthCode() {
            return authCode;
        }

        public String getOpenId() {
            return openId;
        }

        /**
         * 去掉首尾的引号
         */
        private String stripQuotes(String val, boolean remove) {
            // Removes at most one leading and one trailing double quote, so "abc" becomes abc;
            // when remove is false or the value is null or empty, the input comes back unchanged.
            if (remove && !TextUtils.isEmpty(val)) {
                String temp = val;
                if (temp.startsWith("\"")) {
                    temp = temp.replaceFirst("\"", "");
                }

                if (temp.endsWith("\"")) {
                    temp = temp.substring(0, temp.length() - 1);
                }
                return temp;
            }
            return val;
        }

        /**
         * 截取参数值
         */
        private String getValue(String key, String target) {
            // Drops the first key.length() characters; callers pass only a target already checked
            // to start with that key, so what remains is the raw value.
            return target.substring(key.length(), target.length());
        }
    }

    @Override
    public void execute(final Context context, final LoginCallback callback) {
        if (null == taskManager) {
            taskManager = new TaskManager(Utility.getStandardThreadName("ali_pay_login"), true);
        }
        // 请求任务
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object input) {
                // Runs on the worker thread, so the synchronous network call and the blocking
                // authV2 call stay off the UI thread; an empty sign skips Alipay and yields a null
                // result.
                String sign = requestAuthInfo();
                Map<String, String> result = null;
                if (!TextUtils.isEmpty(sign)) {
                    // The context must be an Activity here, because it is cast for the AuthTask.
                    authTask = new AuthTask((Activity) context);
                    result = authTask.authV2(sign, true);
                }
                return result;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object input) {
                Account account = null;
                // A null input means no sign was obtained; an error is reported to the callback in
                // that case.
                if (null != input) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) input;
                    if (null != result && !result.isEmpty()) {
                        AuthResult authResult = new AuthResult(result, true);
                        String status = authResult.getResultStatus();
                        // Success needs both the outer status 9000 and a result_code of 200 parsed
                        // from the result string.
                        if (TextUtils.equals(status, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                            // 授权成功，用openId和auth_code构建账号
                            account = buildAuthResult(authResult.getOpenId(), authResult.getAuthCode());
                        } else if (TextUtils.equals(status, "6001")) {
                            AliPayLogin.this.taskManager.removeTasks();
                            // 用户中途取消
                            callback.onCancel();
                        } else {
                            // 其他状态值则为授权失败
                            LogUtils.e(TAG, "alipay login fail" + result);
                            callback.onError(Integer.valueOf(status), authResult.getMemo());
                        }
                    } else {
                        callback.onError(-1, context.getString(R.string.ali_pay_login_fail));
                    }
                } else {
                    callback.onError(-1, context.getString(R.string.ali_pay_login_fail));
                }

                // A null account here means the callback has already received a cancel or an
                // error, so the next task does nothing.
                return account;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object input) {
                if (null != input) {
                    Account account = (Account) input;
                    // The access token is the Alipay auth code and openId is the Alipay open id,
                    // so both must be non-empty before onSuccess.
                    if (!TextUtils.isEmpty(account.accessToken) && !TextUtils.isEmpty(account.openId)) {
                        callback.onSuccess(account);
                    } else {
                        callback.onError(-1, context.getString(R.string.ali_pay_login_fail));
                    }
                }
                return input;
            }
        }).execute();
    }

    @Override
    public void release() {
        // Clears the AuthTask first and then drops any tasks still queued; the cleaner ignores any
        // Throwable it raises.
        AlipayAuthCleaner.clearAuthTask(authTask);
        if (null != taskManager) {
            taskManager.removeTasks();
        }
    }

    /**
     * 支付宝登录，请求sign
     */
    private String requestAuthInfo() {
        // Sends the single parameter type=auth and reads queryString from the JSON body; returns
        // null when the request fails or the body is not JSON, and an empty string when the JSON
        // has no queryString.
        String url = ApiUrls.getAlipaySignUrl();
        Map<String,String> params  = new HashMap<>(1);
        params.put("type", "auth");
        StringResponseInfo stringResponseInfo = NetworkRequest.fetchSyncWithParams(url, params);
        String queryStringData = null;
        if (null != stringResponseInfo && stringResponseInfo.isSuccess()) {
            String responseInfo = stringResponseInfo.getData();
            LogUtils.e(TAG, "  requestBookData: " + responseInfo);
            JSONObject requestBookData = null;
            try {
                requestBookData = new JSONObject(responseInfo);
                queryStringData = requestBookData.optString("queryString");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.e(TAG, "  requestBookData: " + queryStringData);
        }
        return queryStringData;
    }

    /**
     * 用授权结果的openId和authCode构建账号信息。
     */
    private Account buildAuthResult(String openId, String authCode) {
        LogUtils.e(TAG, "alipay auth result: openId=" + openId);
        Account.AccountBuilder builder = new Account.AccountBuilder();
        // Login type 2 matches the AliPayLogin case in LoginFactory, and the auth code is stored
        // as the access token.
        builder.setLoginType(2);
        builder.setOpenId(openId);
        builder.setAccessToken(authCode);
        return builder.build();
    }
}
