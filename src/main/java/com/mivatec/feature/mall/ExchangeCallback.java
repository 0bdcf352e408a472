/*
 * Callbacks reporting a goods exchange's result, a mapped error code, or a saved delivery address.
 */
package com.mivatec.feature.mall;

import com.mivatec.feature.mall.a.Points;

/**
 * 兑换回调
 */
public interface ExchangeCallback {

    public void onExchangeSuccess(Points points);

    public void onExchangeError(int code, String msg);

    public void onAddressSaved();
}
