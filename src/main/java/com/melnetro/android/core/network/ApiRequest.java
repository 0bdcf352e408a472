/*
 * Request type for map-parameter calls answered with ApiResponse; all its behaviour comes from the
 * builder passed to the superclass.
 */
package com.melnetro.android.core.network;

import com.bravadex.android.network.Builder;
import com.bravadex.android.network.Request;

import java.util.Map;

public class ApiRequest extends Request<Map<String, String>, ApiResponse> {
    public ApiRequest(Builder<Map<String, String>, ApiResponse> builder) {
        super(builder);
    }
}
