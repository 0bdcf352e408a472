/*
 * Result codes a login reports: 0 for success, -1 for failed and -2 for cancelled.
 */
package com.melnetro.android.core.account;

import com.melnetro.android.NoProGuard;

public interface OnLoginResultListener extends NoProGuard {

    int FAILED = -1;

    int SUCCESS = 0;

    int CANCELD = -2;

    void onResult(int resultCode);

}
