/*
 * Formats balances and reads them from the account layer. Reads are either synchronous, from the
 * current account, or asynchronous, by asking AccountSyncer to refresh the account and mapping its
 * result onto a two-argument callback.
 */
package com.melnetro.android.core.buy.balance;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.core.account.BaseAccountManager;
import com.melnetro.android.ui.ResultCallback;

public class BalanceUtils {

    /**
     * Zero and negative values become "0"; other values use String.valueOf, so 12.5f gives "12.5"
     * and 3f gives "3.0".
     */
    public static String formatBalance(float balance) {
        String balanceStr;
        if (balance <= 0) {
            balanceStr = "0";
        } else {
            balanceStr = String.valueOf(balance);
        }
        return balanceStr;
    }

    /**
     * Returns the current account's tDou, or 0 when there is no manager or no current account; no
     * refresh is requested.
     */
    public static float getBalance() {
        Account account = null;
        BaseAccountManager manager = AccountManagerHolder.getAccountManager();
        if (manager != null) {
            account = manager.getCurrentAccount();
        }

        float balance = 0;
        if (account != null) {
            balance = account.tDou;
        }
        return balance;
    }

    public static void requestBalance(final BalanceCallback callback) {
        AccountSyncer.getInstance().refreshAccount(
                new ResultCallback<Account>() {
                    @Override
                    public void onResult(int resultCode, String errorMessage, Account result) {

                        // Only result code 1 counts as success; any other code reports false with
                        // a balance of 0. A null callback is accepted and is simply never called.
                        if (resultCode == 1) {

                            if (callback != null) {
                                float balance = result.tDou;
                                callback.onResult(true, balance);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false, 0);
                            }
                        }
                    }
                }, 2);
    }

    public interface BalanceCallback {
        void onResult(boolean isSuccess, float balance);
    }
}
