/*
 * Turns the order reply body into a PayInfo, keeping the raw text plus the payInfo and orderId
 * strings.
 */
package com.melnetro.android.core.recharge.remote;

import android.text.TextUtils;

import com.melnetro.android.core.recharge.model.PayInfo;

import org.json.JSONObject;

public class PayInfoParser {
    /**
     * Returns null for null or empty input and for text that is not a JSON object; missing keys
     * become empty strings rather than failing.
     */
    public static PayInfo parsePayInfo(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            JSONObject jSONObject = new JSONObject(data);
            PayInfo payInfo = null;

            if (jSONObject != null) {
                payInfo = new PayInfo();
                payInfo.setRawData(data);
                payInfo.setPayInfo(jSONObject.optString("payInfo"));
                payInfo.setOrderId(jSONObject.optString("orderId"));
            }
            return payInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
