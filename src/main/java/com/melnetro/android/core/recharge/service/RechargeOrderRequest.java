/*
 * Gives callers one entry point for the recharge flow and delegates the page-info, price-list and
 * order-creation calls to three fetchers, each created on first use and then reused. The Context
 * passed in is held for the object's lifetime and forwarded to every fetch.
 */
package com.melnetro.android.core.recharge.service;

import android.content.Context;

import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.core.recharge.model.PayInfo;
import com.melnetro.android.core.recharge.model.RechargeInfo;
import com.melnetro.android.core.recharge.model.RechargeItems;
import com.melnetro.android.core.recharge.remote.PayInfoFetcher;
import com.melnetro.android.core.recharge.remote.RechargeInfoFetcher;
import com.melnetro.android.core.recharge.remote.RechargeItemsFetcher;

public class RechargeOrderRequest implements RechargeRepository {
    private final Context mContext;
    private RechargeInfoFetcher infoFetcher;
    private RechargeItemsFetcher itemsFetcher;
    private PayInfoFetcher payInfoFetcher;

    public RechargeOrderRequest(Context context){
        mContext = context;
    }

    @Override
    public RechargeInfo getRechargeInfo(String resVersion) {
        return getInfoFetcher().fetchRechargeInfo(mContext, resVersion);
    }

    @Override
    public RechargeItems getRechargeItems(String modeId) {
        return getItemsFetcher().fetchRechargeItems(mContext, modeId);
    }

    /**
     * Not declared in RechargeRepository, so it is reachable only through this class type; its
     * result keeps the server code and message, while the two interface methods give back only a
     * parsed object or null.
     */
    public ResultInfo<PayInfo> getPayInfo(String modeId, String itemId){
        return getPayInfoFetcher().fetchPayInfo(mContext, modeId, itemId);
    }

    private RechargeInfoFetcher getInfoFetcher() {
        if (infoFetcher == null) {
            infoFetcher = new RechargeInfoFetcher();
        }
        return infoFetcher;
    }

    private RechargeItemsFetcher getItemsFetcher() {
        if (itemsFetcher == null) {
            itemsFetcher = new RechargeItemsFetcher();
        }
        return itemsFetcher;
    }

    private PayInfoFetcher getPayInfoFetcher() {
        if (payInfoFetcher == null) {
            payInfoFetcher = new PayInfoFetcher();
        }
        return payInfoFetcher;
    }
}
