/*
 * Stores the entries of the "durationConfig" object through ConfigSettings.saveConfig. These keys
 * share the "config_key_" namespace with footprintConfig, so a same-named key from either one
 * overwrites the other.
 */
package com.mivatec.feature.action.handler;

import com.mivatec.feature.action.JsonActionHandler;

import org.json.JSONObject;

public class DurationConfigHandler extends JsonActionHandler {

    @Override
    protected void onObject(String action, JSONObject obj) {
        if (obj == null) {
            return;
        }
        ConfigSettings.getInstance().saveConfig(obj);
    }

    @Override
    public String getAction() {
        return "durationConfig";
    }
}
