/*
 * Event holding the accounts from before and after a change; isUserChanged compares their uids
 * with TextUtils.equals, so two null uids count as unchanged.
 */
package com.mivatec.feature.read.event;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetro.android.core.account.Account;

public class ReadStateChange {
    @NonNull
    public Account mOldUser;

    @NonNull
    public Account mNewUser;

    public ReadStateChange(@NonNull Account oldUser, @NonNull Account newUser) {
        mOldUser = oldUser;
        mNewUser = newUser;
    }

    public boolean isUserChanged() {
        return !TextUtils.equals(mOldUser.uid, mNewUser.uid);
    }
}
