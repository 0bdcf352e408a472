/*
 * Wraps the JSON argument string a page passes to a bridge method and reads typed values from it.
 * Both constructors leave json non-null, so every getter falls back to the JSONObject opt defaults
 * (null, 0, false or "") instead of throwing on missing keys or unparsable input.
 */
package com.melnetro.android.core.browser.js;

import android.text.TextUtils;

import com.melnetro.android.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析出来的js代码执行方法所携带的参数数据
 */
public class JsParams {

    private JSONObject json = null;

    public JsParams(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                this.json = new JSONObject(params);
            } catch (JSONException e) {
                // A malformed string is logged and replaced by an empty object below, so callers
                // see the same result as for an absent key.
                e.printStackTrace();
            }
        }
        if(json == null) {
            //防止空指针的情况出现
            json = new JSONObject();
        }
    }

    public JsParams(JSONObject json) {
        if(json != null) {
            // The given object is held, not copied, so later changes by the caller show through
            // this wrapper.
            this.json = json;
        } else {
            this.json = new JSONObject();
        }

    }

    /**
     * 获取指定key对应的string值
     */
    public String getString(String key) {
        return HttpUtils.getURLDecodedString(json, key);
    }

    /**
     * 获取指定key对应的json对象
     */
    public JSONObject getJSONObject(String key) {
        return json.optJSONObject(key);
    }

    /**
     * 获取指定key对应的json对象数组
     */
    public JSONArray getJSONArray(String key) {
        return json.optJSONArray(key);
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    public boolean getBoolean(String key) {
        return json.optBoolean(key);
    }

    /**
     * 获取指定key对应的string值，不做URL解码（如页面传来的js代码）
     */
    public String getRawString(String key) {
        return json.optString(key);
    }
}
