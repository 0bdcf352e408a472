package com.mivatec.feature.action;

/**
 * @功能:分发器handler接口
 */
public interface ActionHandler {
    /**
     * 返回Action的key
     */
    String getAction();

    /**
     * 分发
     *
     * @param action     该Action的key
     * @param actionData json，可能为JSONObject或JSONArray
     */
    void dispatch(String action, Object actionData);
}
