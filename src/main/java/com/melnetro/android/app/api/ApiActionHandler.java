/*
 * Handles the "api" JSON action by passing the received object, as text, to EnvManager, which
 * caches it and rebuilds the current API config.
 */
package com.melnetro.android.app.api;

import com.mivatec.feature.action.JsonActionHandler;
import com.melnetro.android.utils.PreferenceUtils;

import org.json.JSONObject;

public class ApiActionHandler extends JsonActionHandler {

    @Override
    protected void onObject(String action, JSONObject obj) {
        // A null object is ignored and leaves the cached config as it was.
        if (obj != null) {
            EnvManager.getInstance().saveServerData(obj.toString());
        }
    }

    @Override
    public String getAction() {
        return "api";
    }

    static void clearUpdateTime() {
        // Resets the stored update time to "0"; EnvManager calls this after a successful
        // environment switch.
        PreferenceUtils.setString("key_app_api_updatetime", "0");
    }
}
