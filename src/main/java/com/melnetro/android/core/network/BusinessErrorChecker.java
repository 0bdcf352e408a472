/*
 * Adds a business check to the HTTP status checks. After the base checks pass, a response that
 * JsonResponseAdapter marked handled is rejected with ResponseDealtException, which carries its
 * status and message.
 */
package com.melnetro.android.core.network;

import com.bravadex.android.network.Response;
import com.bravadex.android.network.checker.CheckException;

import java.util.Map;

public class BusinessErrorChecker extends HttpStatusChecker {
    @Override
    public void checkAvailable(Response response, Object obj) throws CheckException {
        // Casts the untyped data, so anything other than an ApiResponse fails with
        // ClassCastException.
        checkAvailable(response, (ApiResponse) obj);
    }

    public void checkAvailable(Response<Map<String, String>, ApiResponse> response, ApiResponse data) throws CheckException {
        super.checkAvailable(response, data);
        throwIfHandled(data);
    }

    private void throwIfHandled(ApiResponse data) throws ResponseDealtException {
        if (data.isHandled()) {
            throw new ResponseDealtException(data.getCode(), data.getMessage());
        }
    }
}
