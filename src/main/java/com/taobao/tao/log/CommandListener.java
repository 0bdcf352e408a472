/*
 * Base class for handlers of user-defined commands. The four-argument parserCommand records the
 * service name, command ID and CommandInfo, then hands the JSON to the subclass's three-argument
 * overload. responseCommand later reads those fields to address its reply, so it must follow the
 * recording call, and each new command overwrites the previous context.
 */
package com.taobao.tao.log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.response.TLogResponseUtils;
import com.taobao.tao.log.update.CommandInfo;
import com.taobao.tao.log.update.CommandType;

import java.util.Map;

public abstract class CommandListener
{
    private CommandInfo mParams;
    private String mServiceName;
    private int mCommandID;

    public boolean parserCommand(String serviceName,int commandID,JSONObject jsonObject,CommandInfo params)
    {
        this.mParams = params;
        this.mServiceName = serviceName;
        this.mCommandID = commandID;

        return parserCommand(serviceName,commandID,jsonObject);
    }

    public abstract boolean parserCommand(String serviceName,int commandID,JSONObject jsonObject);

    /**
     * 回传命令执行结果
     */
    protected void responseCommand(Map<String, Object> resultMap){

    	JSONObject jsonObject = new JSONObject();
    	jsonObject.put("serviceName",mServiceName);
    	jsonObject.put("commandID",mCommandID);

        jsonObject.put("content",resultMap);

        // Reply with empty code and message; the outcome travels inside content.
        TLogResponseUtils.sendResponse(CommandType.USER_DEFINE_CMD_RES,"","",mParams,true,jsonObject);
    }
}
