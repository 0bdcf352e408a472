/*
 * Buys a whole book. A background thread signs and sends the purchase request, parses the reply
 * and, on success, asks for the balance to be refreshed. The result is then posted back to the
 * main thread as success, no-need-to-buy or failure.
 */
package com.melnetro.android.core.buy.api;

import android.app.Activity;
import android.text.TextUtils;

import com.melnetro.android.app.api.ConfigKeys;
import com.melnetro.android.core.buy.balance.BalanceUtils;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.api.SignKeys;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.core.network.security.RequestParamBuilder;
import com.melnetro.android.core.network.security.UrlSigner;
import com.melnetro.android.utils.Utility;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 整本购买：向服务器下单并从淘豆余额扣款，成功后刷新余额
 */
public class BuyManager {
    private final Activity mActivity;

    public BuyManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns at once. The network call runs on its own thread named "buy_book".
     */
    public void buy(final BuyBookInfo bookInfo, final BuyCallback callback) {
        Utility.newThread(new Runnable() {
            @Override
            public void run() {
                requestBuy(bookInfo, callback);
            }
        }, "buy_book").start();
    }

    private void requestBuy(BuyBookInfo bookInfo, final BuyCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookInfo.getBookId());
        params.put("payMode", String.valueOf(bookInfo.getPayMode()));
        params.put("price", String.valueOf(bookInfo.getPrice()));
        params.put("source", String.valueOf(bookInfo.getSource()));
        params.put("timestamp", String.valueOf(UrlSigner.getTimestamp()));
        // If signing returns null, no request is sent, and the attempt ends in onBuyFail.
        params = RequestParamBuilder.buildRequestParams(params, SignKeys.getSignKey(7));

        StringResponseInfo response = params == null ? null
                : NetworkRequest.fetchSyncWithParams(ConfigKeys.getBuyBookUrl(), params);
        final String code = response == null ? null : response.getCode();
        OrderInfo orderInfo = null;
        // Only code "200" is parsed. Any other code, or no response at all, leaves orderInfo null.
        if (TextUtils.equals("200", code)) {
            try {
                JSONObject data = new JSONObject(response.getData());
                // If the reply has no bookId, the id from the request is used.
                orderInfo = new OrderInfo(data.optString("orderId"),
                        data.optString("bookId", bookInfo.getBookId()));
            } catch (Exception e) {
                // A reply that cannot be parsed leaves orderInfo null, so the caller gets
                // onBuyFail.
                e.printStackTrace();
            }
        }
        final OrderInfo result = orderInfo;
        if (result != null) {
            // Runs on the worker thread before the main-thread result is posted, and only after a
            // successful order.
            BalanceUtils.requestBalance(null);
        }
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is reported if the activity is finishing or no callback was given.
                if (mActivity.isFinishing() || callback == null) {
                    return;
                }
                if (result != null) {
                    callback.onBuySuccess(result);
                } else if (TextUtils.equals("20601006", code) || TextUtils.equals("20601030", code)) {
                    callback.onNoNeedBuy(code);
                } else {
                    callback.onBuyFail();
                }
            }
        });
    }
}
