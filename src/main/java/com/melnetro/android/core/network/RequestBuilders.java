/*
 * Builds preset POST and GET requests whose responses parse into ApiResponse. Both sign the URL
 * first and give EncryptDecorator the signed URL, so its encryptType query parameter decides
 * decryption. Only POST uses BusinessErrorChecker, so a handled response raises
 * ResponseDealtException for POST but not for GET.
 */
package com.melnetro.android.core.network;

import com.bravadex.android.network.Builder;
import com.melnetro.android.core.network.security.UrlSigner;

import java.util.Map;

public class RequestBuilders {
    public static Builder<Map<String, String>, ApiResponse> buildPostRequest(String aUrl, Map<String, String> aParams) {
        String url = UrlSigner.signUrl(aUrl, aParams);
        Builder<Map<String, String>, ApiResponse> builder = new Builder<>();
        // The same parameters are signed into the URL and also sent as the body through
        // MapBodyAdapter.
        builder.setUrl(url).setRequestMethod("POST").setDecorator(new EncryptDecorator(url)).setChecker(new BusinessErrorChecker()).setRequestBodyAdapter(new MapBodyAdapter(aParams)).setResponseBodyAdapter(new JsonResponseAdapter()).setDebug(false);
        return builder;
    }

    public static Builder<?, ApiResponse> buildGetRequest(String aUrl) {
        String url = UrlSigner.signUrl(aUrl, null);
        Builder<?, ApiResponse> builder = new Builder<>();
        builder.setUrl(url).setRequestMethod("GET").setDecorator(new EncryptDecorator(url)).setChecker(new HttpStatusChecker()).setResponseBodyAdapter(new JsonResponseAdapter()).setDebug(false);
        return builder;
    }
}
