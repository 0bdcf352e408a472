/*
 * Parses a server reply of the form {status, message, data} and keeps the raw text. When asked, it
 * replaces the data field with its decrypted form, parsed as an object, an array or a string.
 * JsonResponseAdapter builds one per response and sets the handled flag, which
 * BusinessErrorChecker reads.
 */
package com.melnetro.android.core.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetro.android.core.network.security.SecurityGuardWrapper;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    private String dataRaw;
    private String decryptedData;
    private boolean handled;
    private JSONObject json;
    private String mCode;
    private String message;
    private String rawJson;

    public ApiResponse(@NonNull String jsonString, boolean ifNeedDecrypt) throws IOException {
        try {
            parseJson(jsonString, ifNeedDecrypt);
        } catch (JSONException e) {
            // JSON syntax errors surface as IOException. This includes a decrypted payload that
            // looks like an object or array but fails to parse.
            throw new IOException(e);
        }
    }

    private void parseJson(@NonNull String jsonString, boolean ifNeedDecrypt) throws JSONException {
        this.json = new JSONObject(jsonString);
        this.mCode = this.json.optString("status");
        this.message = this.json.optString("message");
        this.rawJson = jsonString;
        // optString gives "" when data is absent and the JSON text when the value is an object or
        // array. So dataRaw stays null only when data is missing or empty.
        String data = this.json.optString("data");
        if (!TextUtils.isEmpty(data)) {
            this.dataRaw = data;
            if (ifNeedDecrypt) {
                this.decryptedData = SecurityGuardWrapper.decryptHttpContent(data);
                if (this.decryptedData != null) {
                    if (this.decryptedData.startsWith("{") && this.decryptedData.endsWith("}")) {
                        JSONObject dataObject = new JSONObject(this.decryptedData);
                        this.json.put("data", dataObject);
                    } else if (this.decryptedData.startsWith("[") && this.decryptedData.endsWith("]")) {
                        JSONArray dataArray = new JSONArray(this.decryptedData);
                        this.json.put("data", dataArray);
                    } else {
                        this.json.put("data", this.decryptedData);
                    }
                } else {
                    // A null decryption result leaves data as an empty string, so getDataString
                    // then returns "".
                    this.json.put("data", "");
                }
            }
        }
    }

    public boolean isHandled() {
        return this.handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public String getRawJson() {
        return this.rawJson;
    }

    public String getCode() {
        return this.mCode;
    }

    public String getMessage() {
        return this.message;
    }

    public String getData() {
        return this.dataRaw;
    }

    /**
     * For unencrypted replies decryptedData is still null, so the first call caches data's string
     * form. After decryption it returns the decrypted text as is.
     */
    public String getDataString() {
        if (this.decryptedData == null) {
            this.decryptedData = this.json.optString("data");
        }
        return this.decryptedData;
    }
}
