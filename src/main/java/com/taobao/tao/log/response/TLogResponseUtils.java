package com.taobao.tao.log.response;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.accs.ACCSManager;
import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.update.CommandInfo;

import java.util.Map;

/**
 * 统一响应数据
 */
public class TLogResponseUtils {
    /**
     * 回复客户端的消息入口
     *
     * @param resCommandId    请求的命令Id
     * @param errMsg          错误信息
     * @param errCode         返回的状态码
     * @param params          cmd中有关联的数据
     * @param success         是否成功
     * @param data            传递的数据体
     */
    public static void sendResponse(int resCommandId, String errMsg, String errCode, Map<String, String> params, boolean success, JSON data) {
        CommandInfo commandInfo = new CommandInfo();
        commandInfo.session = params.get("session");
        commandInfo.serialNumber = Integer.parseInt(params.get("serialNumber"));
        commandInfo.taskId = Integer.parseInt(params.get("taskId"));
        commandInfo.userId = params.get("userId");
        commandInfo.serviceId = params.get("serviceId");
        sendResponse(resCommandId, errMsg, errCode, commandInfo, success, data);
    }

    /**
     * 回复客户端的消息入口
     *
     * @param resComandId  请求命令Id
     * @param errMsg       异常信息
     * @param errCode      响应码
     * @param params       执行命令包含的参数
     * @param success      是否成功
     * @param data         responseData
     */
    public static void sendResponse(int resComandId, String errMsg, String errCode, CommandInfo params, boolean success, JSON data){
        JSONObject returnObject = new JSONObject();
        returnObject.put("version", "1.0");
        returnObject.put("appVersion", TLogInitializer.getInstance().getAppVersion());
        returnObject.put("appkey", TLogInitializer.getInstance().getAppkey());
        returnObject.put("command", resComandId);
        returnObject.put("data", data);
        returnObject.put("session", params.session);
        returnObject.put("errCode", errCode);
        returnObject.put("user", TLogInitializer.getInstance().getUserNick());
        returnObject.put("errMsg", errMsg);
        returnObject.put("serialNumber", params.serialNumber);
        returnObject.put("success", success);
        returnObject.put("deviceId", TLogInitializer.getInstance().getUTDID());
        returnObject.put("taskId", params.taskId);
        sendResponse(TLogInitializer.getInstance().getContext(), params.userId, params.serviceId, returnObject.toString().getBytes(), params.taskId);
    }


    /**
     * 回复accs返回结果
     * @param context      上下文
     * @param userId       对指定用户返回结果
     * @param serviceId    serviceId
     * @param data         返回数据
     * @param taskId       任务ID
     */
    public static void sendResponse(Context context, String userId, String serviceId, byte[] data, int taskId){
        ACCSManager.sendData(TLogInitializer.getInstance().getContext(), userId, serviceId, data, taskId + "");
    }
}
