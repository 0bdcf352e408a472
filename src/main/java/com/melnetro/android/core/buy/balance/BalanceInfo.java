/*
 * Holds a float balance, exposed only through a read-only getter.
 */
package com.melnetro.android.core.buy.balance;

public class BalanceInfo {

    private float balance;

    public float getBalance() {
        return balance;
    }
}
