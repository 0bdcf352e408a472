/*
 * Passes the "tips" object to TipsManager, which replaces its stored config and at once recomputes
 * the score mall red dot.
 */
package com.mivatec.feature.action.handler;

import com.mivatec.feature.action.JsonActionHandler;

import org.json.JSONObject;

/**Tips处理器*/
public class TipsActionHandler extends JsonActionHandler {

    @Override
    protected void onObject(String action, JSONObject object) {
        if (object == null) {
            return;
        }
        TipsManager.setConfig(object);
    }

    @Override
    public String getAction() {
        return "tips";
    }
}
