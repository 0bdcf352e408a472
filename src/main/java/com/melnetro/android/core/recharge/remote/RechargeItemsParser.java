/*
 * Builds a RechargeItems from the price-list JSON: the hintTop text, each object in the required
 * list array as a RechargeItem, then the flat hints array. A missing, non-array or empty list
 * yields null, and so does any other JSON error.
 */
package com.melnetro.android.core.recharge.remote;

import android.text.TextUtils;

import com.melnetro.android.core.recharge.model.RechargeItem;
import com.melnetro.android.core.recharge.model.RechargeItems;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值信息解析类
 *
 */
public class RechargeItemsParser {
    public static RechargeItems parseRechargeItems(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            JSONObject jSONObject = new JSONObject(data);
            RechargeItems items = null;

            if (jSONObject != null) {
                items = new RechargeItems();
                items.setRawData(data);
                // Added even when absent, leaving an empty string as the only top hint.
                items.addHintTop(jSONObject.optString("hintTop"));

                // getJSONArray throws when list is missing or not an array, and the catch below
                // then returns null.
                JSONArray rechargeItemsJSONArray = jSONObject.getJSONArray("list");
                if(rechargeItemsJSONArray != null && rechargeItemsJSONArray.length()!=0){
                    int len = rechargeItemsJSONArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject itemJSONObject = rechargeItemsJSONArray.optJSONObject(i);

                        // Non-object entries are skipped, so a list holding only strings gives an
                        // object whose hasItems is false rather than a null result.
                        if (itemJSONObject != null) {
                            RechargeItem item = new RechargeItem();
                            item.setItemId(itemJSONObject.optString("itemId"));
                            item.setPpDou(itemJSONObject.optString("ppDou"));
                            item.setPrice(itemJSONObject.optString("price"));
                            item.setPpDouName(itemJSONObject.optString("ppDouName"));
                            item.setPrivilege(itemJSONObject.optString("privilege"));
                            item.setPrompt(itemJSONObject.optString("prompt"));

                            items.addItem(item);
                        }
                    }
                }else{
                    return null;
                }


                // Unlike the recharge-page reply, hints here is a flat array such as ["a","b"],
                // and empty entries are dropped.
                JSONArray hintJSONArray = jSONObject.optJSONArray("hints");
                if (hintJSONArray != null) {
                    int len = hintJSONArray.length();
                    for (int i = 0; i < len; i++) {
                        String hint = hintJSONArray.optString(i);
                        if(!TextUtils.isEmpty(hint)){
                            items.addHint(hint);
                        }
                    }
                }
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
