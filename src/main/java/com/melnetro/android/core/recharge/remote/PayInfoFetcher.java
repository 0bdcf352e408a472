/*
 * Requests a new order for a chosen mode and item and wraps the reply. It signs the modeId, itemId
 * and timestamp parameters, sends them to the create-order URL, and returns the parsed PayInfo
 * together with the server's code and message.
 */
package com.melnetro.android.core.recharge.remote;

import android.content.Context;

import com.melnetro.android.app.api.ConfigKeys;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.api.SignKeys;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.core.network.security.RequestParamBuilder;
import com.melnetro.android.core.network.security.UrlSigner;
import com.melnetro.android.core.recharge.model.PayInfo;

import java.util.HashMap;

public class PayInfoFetcher {
    /**
     * Returns null when parameter building gives null or no response arrives; otherwise it returns
     * a ResultInfo even for an unsuccessful call, whose result is null when the body is empty or
     * not JSON, so callers must check both the code and the result.
     */
    public ResultInfo<PayInfo> fetchPayInfo(Context context, String modeId, String itemId) {
        HashMap<String, String> cParas = new HashMap<String, String>();

        cParas.put("modeId", modeId);
        cParas.put("itemId", itemId);
        cParas.put("timestamp", String.valueOf(UrlSigner.getTimestamp()));

        cParas = RequestParamBuilder.buildRequestParams(cParas, SignKeys.getSignKey(7));

        if (cParas != null) {
            StringResponseInfo response = NetworkRequest.fetchSyncWithParams(ConfigKeys.getCreateOrderUrl(), cParas);

            if (response != null) {
                ResultInfo<PayInfo> resultInfo = new ResultInfo<>();
                resultInfo.setResult(PayInfoParser.parsePayInfo(response.getData()));
                resultInfo.setErrMsg(response.getMessage());
                resultInfo.setErrCode(response.getCode());

                return resultInfo;
            }
        }

        return null;
    }
}
