/*
 * Exchanges account data with the server on behalf of the shared account manager. syncAccount
 * posts the local account to the login endpoint on the calling worker thread, parses the reply
 * against the account it sent, and on a valid result stores it through updateAccount and records
 * the sync time. refreshAccount chains two tasks. A worker step fetches profile details and keeps
 * the parsed account only if it is third-party with the current uid. A UI step then stores that
 * account and reports status 1, or reports status 2 with any error message.
 */
package com.melnetro.android.core.account;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.app.api.ConfigKeys;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.api.SignKeys;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.core.network.security.RequestParamBuilder;
import com.melnetro.android.core.network.security.UrlSigner;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.ResultCallback;
import com.melnetro.android.utils.ArrayUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.StringUtils;

import com.mivatec.feature.ApiUrls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSyncer implements AccountResponse {
        private static AccountSyncer sInstance = null;

    /**
     * Lazily creates the single instance; the method is synchronized so that concurrent first
     * calls share one object.
     */
    public synchronized static AccountSyncer getInstance() {
        if (sInstance == null) {
            sInstance = new AccountSyncer();
        }
        return sInstance;
    }

    private AccountSyncer(){}

    /**
     * 帐号信息同步
     * @param account 客户端帐号信息
     * @return 同步结果
     */
    @WorkerThread
    public Result2 syncAccount(Account account) {
        // 构建登录请求的参数表
        HashMap<String, String> params = new HashMap<>();

        //关联登登录方式
        params.put("source", String.valueOf(account.loginType));

        //第三方登录同步时传关联的值
        if (account.loginType != 0) {
            // Third-party logins (any loginType other than 0) also send openId and the access
            // token as thirdToken, with "" given as the fallback for missing values.
            params.put("openId", StringUtils.optVal(account.openId, ""));
            params.put("thirdToken", StringUtils.optVal(account.accessToken, ""));
            JSONObject object=new JSONObject();
            try {
                // Profile extras go as one JSON string: nickName prefers displayName over
                // username, headImg prefers portraitUri over portraitUri2, and sex is genderId as
                // text, for example "2".
                object.put("nickName", StringUtils.optVal(account.displayName, account.username));
                object.put("headImg", StringUtils.optVal(account.portraitUri,account.portraitUri2));
                object.put("sex", String.valueOf(account.genderId));
            } catch (JSONException e) {
                // A failed put leaves the object with the keys added so far, and extInfo is still
                // sent.
                e.printStackTrace();
            }
            params.put("extInfo",object.toString());
        }

        // Only parameter names are logged, not their values.
        LogUtils.e("AccountSync","loginSync: " + params.keySet());
        // Blocking network call, hence the @WorkerThread annotation on this method.
        StringResponseInfo responseInfo = NetworkRequest.fetchSyncWithParams(ApiUrls.getLoginUrl(), params);

        AccountResponse.Result2 result = new AccountResponse.Result2();

        // Starts from the invalid empty account, so a null response, a failed response or an empty
        // body all end with success false.
        Account syncAccount = new Account();
        if (responseInfo != null) {
            if (responseInfo.isSuccess()) {
                String resString = responseInfo.getData();
                if (!TextUtils.isEmpty(resString)) {
                    // Parsing against the sent account carries its access token and expiry into
                    // the result, and falls back to its uid, session and openId where the reply
                    // lacks them.
                    syncAccount = Account.parseAccount(account, resString);
                }
            } else{
                // msg is filled only on a server-reported failure; it stays null both for a null
                // response and for success.
                result.msg = LoginErrorUtils.resolveLoginError(responseInfo.getCode(), responseInfo.getMessage());
            }
        }

        if (AppConfig.DEBUG) {
            LogUtils.d("TRLogin", "AccountLocalSync.syncAccount2Server completed, response = " + responseInfo);
        }
        BaseAccountManager accountMgr = AccountManagerHolder.getAccountManager();
        // Success means the parsed account is valid and has type 1 or 2.
        boolean success = syncAccount.isThirdPartyAccount() || syncAccount.isNormalAccount();
        if (success) {
            // updateAccount rewrites storage and notifies listeners only if the account differs
            // according to isSameAs.
            accountMgr.updateAccount(syncAccount);
            // Records the wall-clock time of the last successful sync, in milliseconds.
            PrefsStore.putLong(MelneTroApplication.getAppContext(), "key_account_extension_session_last_time", System.currentTimeMillis());
        }

        result.success = success;

        return result;
    }


    /**
     * Refreshes the third-party profile. If types are given, they are joined with "_" into
     * dataType; for example, types 1 and 3 send "1_3". The callback gets status 1 when an update
     * is accepted and 2 otherwise, together with the manager's account as it stands at callback
     * time.
     */
    public void refreshAccount(@Nullable final ResultCallback<Account> callback, final Integer ... types) {
        final BaseAccountManager accountManager = AccountManagerHolder.getAccountManager();
        // With no network or no third-party login, no request is made, but the callback is still
        // posted to the UI thread with status 2, no message and the current account.
        if (!NetworkUtils.isNetworkConnected() || !accountManager.isLoggedIn()) {
            MelneTroApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(2,null, accountManager.getAccount());
                    }
                }
            });
            return;
        }

        TaskManager task = new TaskManager("account-refresh");
        // This task runs on a worker thread, and its Object[] result becomes the param of the
        // UI-thread task chained after it.
        task.next(new Task<Object,Object>(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object param) {
                HashMap<String, String> params = new HashMap<>();
                if (!ArrayUtils.isEmpty(types)) {
                    params.put("dataType", TextUtils.join("_", types));
                }
                // The timestamp must be in the map before buildRequestParams runs with sign key 4,
                // so that it is among the parameters processed.
                params.put("timestamp", String.valueOf(UrlSigner.getTimestamp()));
                params = RequestParamBuilder.buildRequestParams(params, SignKeys.getSignKey(4));
                StringResponseInfo responseInfo = NetworkRequest.fetchSyncWithParams(
                        ConfigKeys.getProfileDetailUrl(), params
                );

                if (AppConfig.DEBUG) {
                    LogUtils.d("AccountSync", "refresh account response = " + responseInfo);
                }

                String errorMsg = null;
                Account resAccount = null;
                // curAccount supplies the fallbacks for parseAccount and the uid that the reply
                // must match.
                Account curAccount = accountManager.getAccount();
                if (responseInfo != null) {
                    if (!responseInfo.isSuccess()) {
                        errorMsg = LoginErrorUtils.resolveLoginError(responseInfo.getCode(), responseInfo.getMessage());
                    } else {
                        String resString = responseInfo.getData();
                        if (!TextUtils.isEmpty(resString)) {
                            Account parsedAccount =  Account.parseAccount(curAccount, resString);
                            // The parsed account is accepted only if it is third-party and keeps
                            // the current uid, so a reply for another user, or a non-third-party
                            // result, never replaces the stored account.
                            if (parsedAccount.isThirdPartyAccount() && TextUtils.equals(curAccount.uid, parsedAccount.uid)) {
                                resAccount = parsedAccount;
                            }
                        }
                    }
                }
                // Index 0 holds the accepted account or null, and index 1 the resolved error
                // message or null.
                return new Object[]{resAccount, errorMsg};
            }
        }).next(new Task<Object,Object>(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object param) {
                Object res[] = (Object[]) param;
                int status = 2;

                String msg = null;
                // status stays 2 unless index 0 holds an Account; an array shorter than 2 also
                // leaves it at 2 with no message.
                if (ArrayUtils.length(res) >= 2) {
                    if (Account.class.isInstance(res[0])) {
                        status = 1;
                        Account account = (Account) res[0];
                        // updateAccount is synchronized and notifies listeners only when the
                        // account actually changed.
                        accountManager.updateAccount(account);
                        if (AppConfig.DEBUG) {
                            LogUtils.d("AccountSync", "refresh account success, new account = " + account);
                        }
                    } else {
                        if (res[1] != null) {
                            msg = (String) res[1];
                        }
                    }
                }

                if (callback != null) {
                    // The callback reads the manager's account after any update, so on success it
                    // receives the account as stored.
                    callback.onResult(status,msg, accountManager.getAccount());
                }
                return param;
            }
        }).execute();
    }
}
