/*
 * Holds one statistics log record as a flat string map plus an optional extension map, and turns
 * it into JSON text. setLogType writes the type both to a field and into the map under "type", so
 * serialized output carries it. toString and toJsonString each build a JSONObject from the map and
 * add the extension map, flattened into one string, under "ext"; toJsonString also url-encodes
 * each extension value and then runs HttpUtils over every string value of the JSON. The
 * send-after-saved flag travels with the record but is never written into the JSON.
 */
package com.melnetro.android.core.log.statistics.model;

import android.text.TextUtils;

import com.melnetro.android.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装日志基本信息
 */
public class LogInfo {

    /** 日志类型PV页面访问信息 */
    public static final String TYPE_PAGE = "pv";
    
    /** 日志类型点击信息 */
    public static final String TYPE_CLICK = "click";
    
    /** 日志类型事件信息 */
    public static final String TYPE_EVENT = "event";
    
    /** 日志类型应用信息 */
    public static final String TYPE_INFO = "info";
    
    public static final String KEY_LOG_TYPE = "type";
    
    public static final String KEY_PV_PAGE_NAME = "pg";
    public static final String KEY_PV_PRE_PAGE = "ref";
    
    public static final String KEY_CLICK_ID = "ck_rg";
    
    public static final String KEY_EVENT_ID = "ev_id";
    
    public static final String KEY_EVENT_TIME = "tm";
    
    public static final String EVENT_ID_APP_LAUNCH = "-1";
    
    public static final String KEY_EXTEND = "ext";
    
    public static final String KEY_END_TIME = "en_tm";
    
    public static final String KEY_START_TIME = "st_tm";
    
    public static final String KEY_APP_INFO_NAME = "nm";
    public static final String KEY_APP_INFO_SUB_TYPE = "subtp";
    
    public static final String KEY_SESSION_SEND_FLOW = "sd_fl";
    public static final String KEY_SESSION_RECEIVE_FLOW = "rv_fl";
    
    public static final String APP_INFO_NORMAL = "default";
    public static final String APP_INFO_CRASH = "bk";
    
    public static final String INFO_NAME_SESSION = "session";
    
    public static final String KEY_APP_CRASH = "crash_info";
    
    /**
     * Every entry here goes straight into the JSON output; a later put with the same key replaces
     * the earlier value, including "type".
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    
    /**
     * Kept by reference, not copied, so changes the caller makes to its map after setExtParams
     * show up in later serialization.
     */
    private Map<String, String> extParams;
    
    /**
     * Stays in step with the map only through setLogType; addOtherParam or addParamMap with the
     * "type" key changes the map but not this field.
     */
    private String mLogType; 
    
    public String getLogType() {
        return mLogType;
    }
    
    public void setLogType(String logType) {
        this.mLogType = logType;
        params.put(KEY_LOG_TYPE, logType);
    }
    
    public HashMap<String, String> getParams() {
        return params;
    }
    
    public void addOtherParam(String key, String value) {
        params.put(key, value);
    }
    
    /**
     * putAll overwrites any existing key, so calling this after setLogType with a "type" entry
     * replaces the serialized type.
     */
    public void addParamMap(Map<String, String> map) {
        params.putAll(map);
    }
    
    public void setExtParams(Map<String, String> params) {
        extParams = params;
    }
    
    /**
     * 记录日志信息后是否立刻向stats server发送日志信息，不是立刻会根据上报策略决定什么时候发送
     * true 是，false 否
     */
    private boolean mSendAfterSaved;
    
    public boolean sendAfterSaved() {
        return mSendAfterSaved;
    }
    
    public void setSendAfterSaved(boolean nowFlag) {
        mSendAfterSaved = nowFlag;
    }
    
    @Override
    public String toString() {
        // The "ext" key is added on every call, as an empty string when there is no extension map
        // or it is empty.
        JSONObject jsonObj = new JSONObject(params);
        try {
            jsonObj.put(KEY_EXTEND, getExtParam(extParams, false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
    
    public String toJsonString() {
        JSONObject jsonObj = new JSONObject(params);
        try {
            jsonObj.put(KEY_EXTEND, getExtParam(extParams, true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after "ext" is put, so the ext string is among the values it processes.
        HttpUtils.urlencodeAllStringValues(jsonObj);
        return jsonObj.toString();
    }
    
    /**
     * Returns null when no event id has been added.
     */
    public String getEventId(){
        return params.get(KEY_EVENT_ID);
    }
    
    /**
     * Joins entries as key^value pairs separated by "&" in map iteration order, e.g. {a:"1", b:""}
     * gives "a^1&b^"; null or empty values become "", keys are never encoded, and a null or empty
     * map returns "".
     */
    private String getExtParam(Map<String, String> extParams, boolean isEncode) {
        String ext = "";
        if (extParams != null && !extParams.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            Set<Map.Entry<String, String>> entrys = extParams.entrySet();
            try {
                for (Map.Entry<String, String> entry : entrys) {
                    String value = entry.getValue();
                    // TextUtils.isEmpty covers both null and "", so a null value never reaches
                    // urlencode.
                    if (TextUtils.isEmpty(value)) {
                        value = "";
                    } else {
                        if (isEncode) {
                            value = HttpUtils.urlencode(value);
                        }
                    }
                    builder.append("&").append(entry.getKey()).append("^").append(value);
                }
                // Each pair is written with a leading "&", so the first character is dropped; the
                // map is known non-empty here, so the builder always has one.
                builder.deleteCharAt(0);
                if (isEncode) {
                    ext = HttpUtils.urlencode(builder.toString());
                }
                // 整体编码结果被覆盖，返回的是未整体编码的串
                ext = builder.toString();
            } catch (Exception e) {
                // On an exception, ext keeps whatever it last held, which is "" unless the encode
                // step already assigned it.
                e.printStackTrace();
            }
        }
        return ext;
    }

}
