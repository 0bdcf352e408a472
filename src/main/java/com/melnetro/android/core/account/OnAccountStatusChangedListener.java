package com.melnetro.android.core.account;

import android.support.annotation.NonNull;

import com.melnetro.android.NoProGuard;

/**
 * Listener of user account status
 */
public interface OnAccountStatusChangedListener extends NoProGuard{
    /**
     * @param oldAccount last state;
     * @param newAccount current state
     */
    public void onAccountChanged(@NonNull Account oldAccount, @NonNull Account newAccount);
}
