/*
 * Declares the two read operations of the recharge flow, page info by resource version and price
 * items by payment mode, which RechargeOrderRequest implements.
 */
package com.melnetro.android.core.recharge.service;

import com.melnetro.android.core.recharge.model.RechargeInfo;
import com.melnetro.android.core.recharge.model.RechargeItems;

public interface RechargeRepository {
    RechargeInfo getRechargeInfo(String resVersion);
    RechargeItems getRechargeItems(String modeId);
}
