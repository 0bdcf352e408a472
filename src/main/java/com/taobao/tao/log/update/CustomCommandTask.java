/*
 * Forwards a user-defined command to the CommandListener that TLogInitializer returns for the
 * body's "serviceName", passing the name, the "commandID", the whole body and the routing info;
 * when no listener is found, nothing happens.
 */
package com.taobao.tao.log.update;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.CommandListener;
import com.taobao.tao.log.TLogInitializer;

import java.util.HashMap;

/**
 * 自定义功能的命令接收类
 */
public class CustomCommandTask implements ICommandTask {
    @Override
    public ICommandTask execute(JSON commandInfo, CommandInfo params) {
        // Any failure, such as a missing "commandID" or a body that is not an object, is printed
        // and swallowed, and null is returned.
        try {
            JSONObject commandObj = (JSONObject) commandInfo;
            String serviceName = commandObj.getString("serviceName");
            int commandID = commandObj.getInteger("commandID");
            CommandListener parser = TLogInitializer.getCommandParser(serviceName);
            if(parser != null){
                new HashMap<>();
                parser.parserCommand(serviceName, commandID, commandObj, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
