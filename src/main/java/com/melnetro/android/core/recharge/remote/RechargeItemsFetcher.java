/*
 * Loads the price list for one payment mode: it signs modeId and a timestamp, sends them to the
 * price-list URL and parses a successful body with RechargeItemsParser.
 */
package com.melnetro.android.core.recharge.remote;

import android.content.Context;

import com.melnetro.android.app.api.ConfigKeys;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.api.SignKeys;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.core.network.security.RequestParamBuilder;
import com.melnetro.android.core.network.security.UrlSigner;
import com.melnetro.android.core.recharge.model.RechargeItems;

import java.util.HashMap;

public class RechargeItemsFetcher {
    /**
     * Null covers every failure: parameter building giving null, a missing or unsuccessful
     * response, or a body the parser rejects, such as one with an empty list.
     */
    public RechargeItems fetchRechargeItems(Context context, String modeId) {
        HashMap<String, String> cParas = new HashMap<String, String>();

        cParas.put("modeId", modeId);
        cParas.put("timestamp", String.valueOf(UrlSigner.getTimestamp()));

        cParas = RequestParamBuilder.buildRequestParams(cParas, SignKeys.getSignKey(7));

        if (cParas != null) {
            StringResponseInfo response = NetworkRequest.fetchSyncWithParams(ConfigKeys.getPriceListUrl(), cParas);

            if (response != null && response.isSuccess()) {
                return RechargeItemsParser.parseRechargeItems(response.getData());
            }
        }

        return null;
    }
}
