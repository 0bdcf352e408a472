/*
 * Builds a RechargeInfo from the recharge-page JSON, reading resVersion, a single banner, the
 * payModes array and the nested hints.hint array. A missing or empty payModes array makes the
 * whole parse return null, as does any JSON error.
 */
package com.melnetro.android.core.recharge.remote;

import android.text.TextUtils;

import com.melnetro.android.core.recharge.model.PayMode;
import com.melnetro.android.core.recharge.model.RechargeInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值页信息的解析类
 *
 */
public class RechargeInfoParser {
    public static RechargeInfo parseRechargeInfo(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            JSONObject jSONObject = new JSONObject(data);
            RechargeInfo rechargeInfo = null;

            if (jSONObject != null) {
                rechargeInfo = new RechargeInfo();
                rechargeInfo.setRawData(data);
                rechargeInfo.setResVersion(jSONObject.optString("resVersion"));

                // The banner is added even when the key is absent, in which case the banner list
                // holds one empty string.
                rechargeInfo.addBanner(jSONObject.optString("banner"));

                JSONArray payModesJSONArray = jSONObject.optJSONArray("payModes");
                // Without pay modes the page is treated as unusable, so null is returned even
                // though resVersion and the banner were already read.
                if(payModesJSONArray == null || payModesJSONArray.length() == 0){
                    return null;
                }else{
                    int len = payModesJSONArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject modeJSONObject = payModesJSONArray.optJSONObject(i);

                        // Entries that are not JSON objects are skipped without error; for ["x",
                        // {"modeId":"1"}] only the second entry becomes a PayMode.
                        if (modeJSONObject != null) {
                            PayMode item = new PayMode();
                            item.setModeId(modeJSONObject.optString("modeId"));
                            item.setName(modeJSONObject.optString("name"));
                            item.setPrivilege(modeJSONObject.optString("privilege"));
                            item.setPrompt(modeJSONObject.optString("prompt"));

                            rechargeInfo.addPayMode(item);
                        }
                    }
                }

                // Hints sit one level down, as {"hints":{"hint":[...]}}; a missing hints object or
                // hint array leaves the hint list empty.
                JSONObject hintsObject = jSONObject.optJSONObject("hints");
                if(hintsObject != null){
                    JSONArray hintsJSONArray = hintsObject.optJSONArray("hint");
                    if (hintsJSONArray != null) {
                        int len = hintsJSONArray.length();
                        for (int i = 0; i < len; i++) {
                            String hint = hintsJSONArray.optString(i);
                            // Empty strings are dropped, so ["a",""] yields one hint.
                            if(!TextUtils.isEmpty(hint)){
                                rechargeInfo.addHint(hint);
                            }
                        }
                    }
                }

            }
            return rechargeInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
