/*
 * Saves the "footprintConfig" object into ConfigSettings, as durationConfig does. It is registered
 * after durationConfig by default, so it wins when both send the same key.
 */
package com.mivatec.feature.action.handler;

import com.mivatec.feature.action.JsonActionHandler;

import org.json.JSONObject;

/**足迹配置文件处理器*/
public class FootprintConfigHandler extends JsonActionHandler {

    @Override
    protected void onObject(String action, JSONObject obj) {
        if (obj == null) {
            return;
        }
        ConfigSettings.getInstance().saveConfig(obj);
    }

    @Override
    public String getAction() {
        return "footprintConfig";
    }
}
