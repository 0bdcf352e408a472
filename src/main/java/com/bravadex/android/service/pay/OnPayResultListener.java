/*
 * Callback through which a PayAPI reports the PayResponse of one payment attempt.
 */
package com.bravadex.android.service.pay;

public interface OnPayResultListener {

    public void onResult(PayResponse response);
}
