/*
 * Stand-in for Umeng push's com.umeng.message.entity.UMessage (not served by any registry): a push
 * message parsed from its JSON, e.g.
 * {"msg_id":"..","display_type":"notification","body":{"ticker":"..","title":"..","text":"..",
 *  "after_open":"go_app|go_url|go_activity|go_custom","url":"..","activity":"..","custom":".."}}
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Missing fields become empty strings through optString, but a missing or non-object "body" makes
 * the constructor throw JSONException; getRaw returns the very JSONObject given.
 */
public class UMessage {

    public String message_id;
    public String task_id;
    public String display_type;
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public String after_open;
    public String url;
    public String activity;

    private final JSONObject mRaw;

    public UMessage(JSONObject json) throws JSONException {
        mRaw = json;
        message_id = json.optString("msg_id");
        display_type = json.optString("display_type");
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
        ticker = body.optString("ticker");
        custom = body.optString("custom");
        after_open = body.optString("after_open");
        url = body.optString("url");
        activity = body.optString("activity");
    }

    public JSONObject getRaw() {
        return mRaw;
    }
}
