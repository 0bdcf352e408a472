/*
 * Sends blocking HTTP requests and returns the outcome as a StringResponseInfo instead of throwing
 * checked errors. fetchSync issues a GET to the url, and fetchSyncWithParams issues a POST with
 * the given params wrapped in ApiRequest. Both fill the result through fromResponse when a reply
 * is read.
 */
package com.melnetro.android.core.network.api;

import com.bravadex.android.network.Request;
import com.bravadex.android.network.checker.CheckException;
import com.melnetro.android.core.network.ApiRequest;
import com.melnetro.android.core.network.ApiResponse;
import com.melnetro.android.core.network.RequestBuilders;
import com.melnetro.android.core.network.ResponseDealtException;
import com.melnetro.android.core.network.config.StringResponseInfo;

import java.io.IOException;
import java.util.Map;

public class NetworkRequest {


    public static StringResponseInfo fetchSync(String url) {
        Request<?, ApiResponse> request = RequestBuilders.buildGetRequest(url).build();
        StringResponseInfo responseInfo = new StringResponseInfo();
        try {
            ApiResponse apiResponse = request.sendAndWaitFor();
            responseInfo.fromResponse(apiResponse);
        } catch (CheckException | IOException e) {
            // On CheckException or IOException only the stack trace is printed, so the caller gets
            // an empty info whose finished flag is still false; that flag is how a caller can tell
            // no reply was read.
            e.printStackTrace();
        }
        return responseInfo;
    }

    public static StringResponseInfo fetchSyncWithParams(String url, Map<String, String> params){
        ApiRequest request = new ApiRequest(RequestBuilders.buildPostRequest(url, params));
        StringResponseInfo responseInfo = new StringResponseInfo();

        try {
            ApiResponse apiResponse = request.sendAndWaitFor();
            responseInfo.fromResponse(apiResponse);
        } catch (ResponseDealtException e) {
            // ResponseDealtException carries its own code and message. They are copied and dealt
            // is set, but finished stays false because fromResponse never ran.
            responseInfo.setCode(e.getCode());
            responseInfo.setMessage(e.getMessage());
            responseInfo.setDealt(true);
        } catch (CheckException | IOException e) {
            e.printStackTrace();
        }

        return responseInfo;
    }

}
