package com.melnetro.android.core.buy.view;

/**
 * Notified with the new balance after a successful refresh.
 */
public interface BalanceListener {
    void onBalanceLoaded(float newBalance);
}
