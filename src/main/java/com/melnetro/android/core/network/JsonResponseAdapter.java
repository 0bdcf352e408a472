/*
 * Turns each response body into an ApiResponse and applies app-wide reactions to its status.
 * parseResponse reads the isEncrypt flag that EncryptDecorator put in the request session, then
 * parses and, if flagged, decrypts the body. It logs the result in debug builds and sets the
 * handled flag, which is true when the account-invalid tip or a toast was shown.
 * BusinessErrorChecker turns a handled response into ResponseDealtException, so callers can skip
 * their own error display.
 */
package com.melnetro.android.core.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravadex.android.network.RequestBodyAdapter;
import com.bravadex.android.network.Response;
import com.bravadex.android.network.adapter.AbsJsonResponseBodyAdapter;
import com.bravadex.android.network.adapter.MapRequestBodyAdapter;
import com.melnetro.android.AppConfig;
import com.mivatec.feature.ApiUrls;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.ui.AccountInvalidTipActivity;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JsonResponseAdapter extends AbsJsonResponseBodyAdapter {
    /**
     * Used as a set: only the keys matter, compared by exact URL string. Responses from the login
     * URL never trigger the account-invalid tip.
     */
    private static Map<String, Object> specialCodes = new HashMap();
    public static final boolean DEBUG = AppConfig.DEBUG;

    // URLs for which an invalid session does not trigger the account tip
    static {
        specialCodes.put(ApiUrls.getLoginUrl(), null);
    }

    @Override
    protected Object createJsonData(Response response, String jsonString) throws IOException {
        return parseResponse(response, jsonString);
    }

    protected ApiResponse parseResponse(Response response, String jsonString) throws IOException {
        if (TextUtils.isEmpty(jsonString)) {
            throw new IOException("jsonString isEmpty");
        }
        // A missing or non-Boolean value counts as false, so the body is parsed without
        // decryption.
        Object isEncrypt = response.getRequest().getSession().get("isEncrypt");
        boolean ifNeedDecrypt = isEncrypt instanceof Boolean ? ((Boolean) isEncrypt).booleanValue() : false;
        ApiResponse apiResponse = new ApiResponse(jsonString, ifNeedDecrypt);
        logResponse(response, apiResponse);
        handleSpecialCode(response.getRequest().getUrl(), apiResponse);
        // Runs after every successfully parsed response, including ones marked handled.
        WaRecordApi.sendLogIfReady();
        return apiResponse;
    }

    /**
     * Example: status "999" with message "Try later" shows that toast and marks the response
     * handled. "999" with an empty message, or any other unmatched status, leaves handled false.
     * An auth-error status marks the response handled only when the user is logged in and the URL
     * is not in specialCodes; otherwise handled is false.
     */
    private void handleSpecialCode(String url, @NonNull ApiResponse apiResponse) {
        boolean handled = true;
        String code = apiResponse.getCode();
        if (isAuthError(code) && isLoggedIn() && !isIgnoredUrl(url)) {
            if (DEBUG) {
                LogUtils.e("HttpNetwork", "handleSpecialCode   onComplete  begin  ===== ");
                LogUtils.e("HttpNetwork", "    tsid is invalid");
                LogUtils.e("HttpNetwork", "    error code = " + apiResponse.getCode());
                LogUtils.e("HttpNetwork", "    api url = " + url);
                LogUtils.e("HttpNetwork", "handleSpecialCode   onComplete  end  ======= ");
            }
            AccountInvalidTipActivity.showInvalidTip();
        } else if (isAlertCode(code)) {
            String msg = apiResponse.getMessage();
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(msg);
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        apiResponse.setHandled(handled);
    }

    private boolean isLoggedIn() {
        return AccountManagerHolder.getInstance().isLoggedIn();
    }

    /**
     * Either of these two fixed status strings triggers the account-invalid tip.
     */
    private boolean isAuthError(String code) {
        return TextUtils.equals("103001", code) || TextUtils.equals("103002", code);
    }

    private boolean isAlertCode(String code) {
        return TextUtils.equals("999", code);
    }

    private boolean isIgnoredUrl(String url) {
        return specialCodes.containsKey(url);
    }

    private void logResponse(@NonNull Response response, @NonNull ApiResponse apiResponse) {
        if (DEBUG) {
            LogUtils.d("HttpNetwork", "TBJsonDataResponseAdapter.onSucceed(), begin ================ ");
            LogUtils.i("HttpNetwork", "    request parmas begin --------");
            LogUtils.i("HttpNetwork", "        url = " + response.getRequest().getUrl());
            // Body parameters are shown only when the request used a map body adapter. The data
            // entry is removed from a copy before printing, so the request's own map is left
            // untouched.
            Map<String, String> parmas = new HashMap<>();
            RequestBodyAdapter adapter = response.getRequest().getRequestBodyAdapter();
            if (adapter instanceof MapRequestBodyAdapter) {
                parmas = ((MapRequestBodyAdapter) adapter).getData();
            }
            Map<String, String> showMaps = new HashMap<>(parmas);
            showMaps.remove("data");
            for (Map.Entry<String, String> item : showMaps.entrySet()) {
                LogUtils.i("HttpNetwork", "        " + item.getKey() + " : " + item.getValue());
            }
            LogUtils.i("HttpNetwork", "    request parmas end ---------- ");
            String rawJsonString = apiResponse.getRawJson();
            // Also caches the data string inside apiResponse, a side effect of logging.
            String dataString = apiResponse.getDataString();
            LogUtils.i("HttpNetwork", "    response data begin --------");
            LogUtils.i("HttpNetwork", "        http status = " + response.getCode());
            LogUtils.i("HttpNetwork", "        status = " + apiResponse.getCode());
            LogUtils.i("HttpNetwork", "        message = " + apiResponse.getMessage());
            LogUtils.i("HttpNetwork", "        raw data = " + rawJsonString);
            LogUtils.i("HttpNetwork", "        data = " + dataString);
            LogUtils.i("HttpNetwork", "    response data end ----------");
            LogUtils.d("HttpNetwork", "TBJsonDataResponseAdapter.onSucceed(), end ================== ");
        }
    }
}
