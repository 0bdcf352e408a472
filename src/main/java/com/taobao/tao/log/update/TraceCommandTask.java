/*
 * Reads "prefix" and "timestamp" from a trace command body and seeds the shared TraceIDCreater
 * with them. "traceModules" is kept only in a local TraceCommand, and the routing info is stored
 * in a field.
 */
package com.taobao.tao.log.update;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.trace.TraceIDCreater;

/**
 * 链路追踪命令接收处理类
 */
public class TraceCommandTask implements ICommandTask {
    CommandInfo commandInfo;

    @Override
    public ICommandTask execute(JSON commandInfo, CommandInfo params) {
        this.commandInfo = params;
        TraceCommand tc = new TraceCommand();
        JSONObject object = (JSONObject) commandInfo;
        tc.prefix = object.getString("prefix");
        tc.timestamp = object.getLong("timestamp");
        tc.traceModule = object.getString("traceModules");

        TraceIDCreater creater = TraceIDCreater.getInstance();
        creater.setBaseData(tc.prefix, tc.timestamp);
        return this;
    }

    /**
     * Holder for the parsed body fields, built anew for each command.
     */
    class TraceCommand {
        // traceId前缀
        public String prefix;
        // 时间戳
        public long timestamp;
        // trace模块
        public String traceModule;
    }
}
