/*
 * Loads the recharge-page data: it signs resVersion and a timestamp, sends them to the pay-way URL
 * and hands a successful body to RechargeInfoParser.
 */
package com.melnetro.android.core.recharge.remote;

import android.content.Context;

import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.api.SignKeys;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.core.network.security.RequestParamBuilder;
import com.melnetro.android.core.network.security.UrlSigner;
import com.melnetro.android.core.recharge.model.RechargeInfo;
import com.melnetro.android.app.api.ConfigKeys;

import java.util.HashMap;

public class RechargeInfoFetcher {
    /**
     * Returns null if parameter building gives null, if no response arrives, if the response is
     * not marked successful, or if the parser rejects the body, so a null result does not tell
     * which step failed.
     */
    public RechargeInfo fetchRechargeInfo(Context context, String resVersion){
        HashMap<String, String> cParas = new HashMap<String, String>();

        cParas.put("resVersion", resVersion);
        cParas.put("timestamp", String.valueOf(UrlSigner.getTimestamp()));

        cParas = RequestParamBuilder.buildRequestParams(cParas, SignKeys.getSignKey(7));

        if (cParas != null) {
            StringResponseInfo response = NetworkRequest.fetchSyncWithParams(ConfigKeys.getPayWayUrl(), cParas);

            if (response != null && response.isSuccess()) {
                return RechargeInfoParser.parseRechargeInfo(response.getData());
            }
        }

        return null;
    }
}
