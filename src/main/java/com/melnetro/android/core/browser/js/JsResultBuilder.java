/*
 * Builds the JSON string a bridge method returns to the page, or a javascript: call that hands it
 * back. The constructor seeds _result as success, put and putAll add fields with chaining, and
 * buildResult overwrites _result before serializing.
 */
package com.melnetro.android.core.browser.js;

import com.melnetro.android.core.browser.helper.BrowserUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.StringUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js调用返回值的构造器
 */
public class JsResultBuilder {

    private JSONObject result = null;

    public JsResultBuilder() {
        result = new JSONObject();
        //默认的返回值
        buildResult(true);
    }

    public JsResultBuilder put(String key, Object value) {
        try {
            result.put(key, value);
        } catch (JSONException e) {
            // A rejected key or value is logged and skipped; the builder is still returned so
            // chains keep going.
            LogUtils.e("JsResultBuilder", e +"");
        }
        return this;
    }

    public JsResultBuilder putAll(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            Set<java.util.Map.Entry<String, String>> entrys = map.entrySet();
            // The try wraps the whole loop, so one failing entry stops the entries after it;
            // values pass through StringUtils.optVal with an "" fallback.
            try {
                for (java.util.Map.Entry<String, String> entry : entrys) {
                    result.put(entry.getKey(), StringUtils.optVal(entry.getValue(), ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * 返回是否成功
     */
    public String buildResult(boolean success) {
        /**
         * 此处只需要 _result：success or fail 即可
         */
        this.put("_result", success ? "success" : "fail");
        return result.toString();
    }

    /**
     * 以当前参数调用页面的js方法
     */
    public String toJsCall(String function) {
        // With only the default field, toJsCall("onDone") yields
        // javascript:onDone('{"_result":"success"}').
        return BrowserUtils.buildJsCallback(function, result.toString());
    }

    @Override
    public String toString() {
        return result.toString();
    }
}
