/*
 * Splits the untyped value from ActionExecutor by its runtime JSON type. Both hooks do nothing by
 * default, so a subclass overrides only the shape it expects and other shapes are dropped.
 */
package com.mivatec.feature.action;

import org.json.JSONArray;
import org.json.JSONObject;

/**json处理器*/
public abstract class JsonActionHandler implements ActionHandler {

    protected void onObject(String action, JSONObject obj) {
    }

    protected void onArray(String action, JSONArray array) {
    }

    @Override
    public void dispatch(String action, Object object) {
        if (object instanceof JSONObject) {
            onObject(action, (JSONObject) object);
        }else if (object instanceof JSONArray) {
            onArray(action, (JSONArray) object);
        }

    }
}
