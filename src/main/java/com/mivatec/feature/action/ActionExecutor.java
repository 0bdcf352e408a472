/*
 * Fetches the init response and fans its top-level JSON entries out to the registered handlers,
 * each handler receiving the value stored under its own action key. execute runs the request on
 * the calling thread and hands a non-empty success body to dispatchData. With no network, or a
 * null or failed response, nothing is dispatched.
 */
package com.mivatec.feature.action;

import android.text.TextUtils;

import com.mivatec.feature.ApiUrls;
import com.melnetro.android.AppConfig;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能:执行器，向服务器请求执行
 */
public class ActionExecutor {
    private static final boolean DEBUG = AppConfig.DEBUG;

    private ArrayList<ActionHandler> handlers = new ArrayList<ActionHandler>();

    public void execute() {
        boolean connected = NetworkUtils.isNetworkConnected();
        if (connected) {
            StringResponseInfo info = NetworkRequest.fetchSync(ApiUrls.getInitUrl());
            if (info != null && info.isSuccess()) {
                String data = info.getData();
                if (DEBUG) {
                    LogUtils.d("ActionExecutor", "ActionExecutor#execute(), data = " + data);
                }
                dispatchData(data);

            } else {
                if (DEBUG) {
                    LogUtils.e("ActionExecutor",
                            "ActionExecutor#execute(), error raw data = " + (info != null ? info.getRawData() : null));
                }
            }
        }
    }

    public void addHandler(ActionHandler handler) {
        if (handler != null) {
            // None of the handlers here override equals, so only the very same instance is
            // rejected; two instances of one class would both be called.
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    private void dispatchData(String data) {
        if (!TextUtils.isEmpty(data)) {
            if (DEBUG) {
                LogUtils.d("ActionExecutor", "ActionExecutor#parseData() begin ======== ");
            }
            try {
                JSONObject dataObject = new JSONObject(data);
                for (ActionHandler handler : handlers) {
                    String action = handler.getAction();
                    if (DEBUG) {
                        LogUtils.d("ActionExecutor", "    parseAction,  action = " + action + ",   content = "
                                + action);
                    }
                    // A key is tried as an object, then as an array. For example,
                    // {"tips":{...},"popup":[...]} gives TipsActionHandler a JSONObject and a
                    // popup handler a JSONArray, while a missing key or a string or number value
                    // skips the handler.
                    Object object = dataObject.optJSONObject(action);
                    if (object == null) {
                        object = dataObject.optJSONArray(action);
                    }
                    if (object != null) {
                        handler.dispatch(action, object);
                    }
                }
            } catch (JSONException e) {
                // Only the root parse throws JSONException here, so malformed data means no
                // handler runs at all.
                e.printStackTrace();
            }
            if (DEBUG) {
                LogUtils.d("ActionExecutor", "ActionExecutor#parseData() end ========== ");
            }
        }
    }
}
