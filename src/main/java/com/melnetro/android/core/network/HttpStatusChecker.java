/*
 * Checks the HTTP status code with the inherited isSuccessful after BaseChecker's post-send
 * checks; RequestBuilders uses this class directly for GET requests.
 */
package com.melnetro.android.core.network;

import com.bravadex.android.network.Response;
import com.bravadex.android.network.checker.BaseChecker;
import com.bravadex.android.network.checker.CheckException;

public class HttpStatusChecker<S, R> extends BaseChecker<S, R> {
    @Override
    public void checkAfterSend(Response<S, R> response) throws CheckException {
        super.checkAfterSend(response);
        isSuccessful(response.getCode());
    }
}
