/*
 * Marks each request it decorates with whether its response must be decrypted, under the session
 * key isEncrypt that JsonResponseAdapter reads.
 */
package com.melnetro.android.core.network;

import android.net.Uri;

import com.bravadex.android.network.Request;
import com.bravadex.android.network.decorator.AbsDecorator;
import com.melnetro.android.core.network.security.RequestParamBuilder;

public class EncryptDecorator extends AbsDecorator {
    private boolean encrypt = false;

    public EncryptDecorator(String aUrl) {
        // Decided once, from the URL's encryptType query parameter, which is null when absent.
        this.encrypt = RequestParamBuilder.isOneFlag(Uri.parse(aUrl).getQueryParameter("encryptType"));
    }

    @Override
    public void onHandle(Request request) {
        super.onHandle(request);
        request.getSession().put("isEncrypt", Boolean.valueOf(this.encrypt));
    }
}
