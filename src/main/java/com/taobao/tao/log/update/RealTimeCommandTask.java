/*
 * Turns an open-realtime-channel command into calls on the shared RealTimeUploadController. A
 * "model" other than "realtime" stops the channel. Otherwise the "strategy" object is read into a
 * map of interval, logNum and logSize, plus separate network, retry and duration settings, all of
 * which are pushed to the controller before start.
 */
package com.taobao.tao.log.update;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.realtime.RealTimeUploadController;

import java.util.HashMap;
import java.util.Map;

/**
 * 实时通道命令接收处理类
 */
public class RealTimeCommandTask implements ICommandTask {

    CommandInfo commandInfo;

    @Override
    public ICommandTask execute(JSON commandInfo, CommandInfo params) {
        this.commandInfo = params;
        JSONObject object = (JSONObject) commandInfo;
        RealTimeUploadController realTimeController = RealTimeUploadController.getInstance();
        // The routing info is handed over before the model check, so both the stop path and the
        // start path see this command's params.
        realTimeController.setParams(this.commandInfo);
        String model = object.getString("model");
        if (model == null || !model.equals("realtime")) {
            // 关闭实时日志通道
            realTimeController.stop();
        } else {
            // 开启实时日志通道
            JSONObject strategyObj = object.getJSONObject("strategy");
            // A missing or empty strategy returns without starting or stopping anything, which
            // leaves the controller's earlier state in place.
            if (strategyObj == null || strategyObj.size() <= 0) {
                return this;
            }
            Map<String, Integer> strategyMap = new HashMap<>(strategyObj.size());
            // Each setting defaults to -1 when its key is absent; for example, a strategy of
            // {"interval":5} yields the map interval=5, logNum=-1, logSize=-1.
            int interval = -1;
            int logNum = -1;
            int logSize = -1;
            String[] networkCondition = null;
            int retryTimes = -1;
            long duration = -1;
            if (strategyObj.getInteger("interval") != null) {
                interval = strategyObj.getInteger("interval");
            }
            strategyMap.put("interval", interval);

            if (strategyObj.getInteger("logNum") != null) {
                logNum = strategyObj.getInteger("logNum");
            }
            strategyMap.put("logNum", logNum);

            if (strategyObj.getInteger("logSize") != null) {
                logSize = strategyObj.getInteger("logSize");
            }
            strategyMap.put("logSize", logSize);

            // Without a "network" array the condition stays null; otherwise each element is read
            // as a string, in order.
            JSONArray networkConditionArr = strategyObj.getJSONArray("network");
            if (networkConditionArr != null) {
                networkCondition = new String[networkConditionArr.size()];
                for (int i = 0; i < networkConditionArr.size(); i++) {
                    networkCondition[i] = networkConditionArr.getString(i);
                }
            }

            // retryTimes and duration are not added to the map; they reach the controller through
            // their own setters.
            if (strategyObj.getInteger("retryTimes") != null) {
                retryTimes = strategyObj.getInteger("retryTimes");
            }
            if (strategyObj.getLong("duration") != null) {
                duration = strategyObj.getLong("duration");
            }
            realTimeController.setDuration(duration);
            realTimeController.setNetworkCondition(networkCondition);
            realTimeController.setStrategy(strategyMap);
            realTimeController.setRetryTimes(retryTimes);
            realTimeController.start();
        }
        return this;
    }
}
