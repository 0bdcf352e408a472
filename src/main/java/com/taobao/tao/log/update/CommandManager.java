/*
 * Routes incoming command messages to task handlers by numeric command id, and separately keeps a
 * static name-keyed registry of CommandListener parsers. init registers the five built-in tasks,
 * and dealCommandData depends on it having run, because a command with no registered task is
 * dropped silently. dealCommandData parses the JSON text, copies the routing fields into a new
 * CommandInfo, and hands the "data" member plus that CommandInfo to the task.
 */
package com.taobao.tao.log.update;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.CommandListener;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 命令管理器：
 * 1. 初始化相应命令任务处理类
 * 2. 接收相应的的命令分发给不同的子功能处理类
 */
public class CommandManager {
    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * created lazily and JVM class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final CommandManager INSTANCE = new CommandManager();
    }

    public static final CommandManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The registry is static, so it is shared by every caller independently of the singleton
     * instance; Hashtable synchronizes each get and put.
     */
    private static Map<String, CommandListener> mCommandParser = new Hashtable<String, CommandListener>();

    private CommandManager() {
    }

    /**
     * 添加相关命令处理类
     */
    public void init() {
        addCommandTaskListener(CommandType.UPLOAD_FILE, new UploadFileTask());
        addCommandTaskListener(CommandType.START_RECORDING, new UpdateLogLevelTask());
        addCommandTaskListener(CommandType.START_TRACE_ID, new TraceCommandTask());
        addCommandTaskListener(CommandType.OPEN_REALTIME_CHANNEL, new RealTimeCommandTask());
        addCommandTaskListener(CommandType.USER_DEFINE_CMD, new CustomCommandTask());
    }

    /**
     * 根据不同的命令Id执行相应的命令任务
     */
    public void dealCommandData(String commandData, String useId, String serviceID) {
        if (!TextUtils.isEmpty(commandData)) {
            JSONObject commandObj = JSON.parseObject(commandData);
            int command = commandObj.getIntValue("command");
            // An unknown id finds no task and the message is ignored; so is a missing "command",
            // since getIntValue yields 0, unless a task was added under 0.
            if (commandTasks.get(command) != null) {
                CommandInfo commandInfo = new CommandInfo();
                commandInfo.userId = useId;
                commandInfo.serviceId = serviceID;
                commandInfo.serialNumber = commandObj.getIntValue("serialNumber");
                commandInfo.taskId = commandObj.getIntValue("taskId");
                commandInfo.commandId = command;
                commandInfo.session = commandObj.getString("session");
                // The "data" member is cast to JSON, so it must be an object or an array; each
                // task then casts it further to the shape it expects.
                commandTasks.get(command).execute((JSON) commandObj.get("data"), commandInfo);
            }
        }
    }

    private ConcurrentHashMap<Integer, ICommandTask> commandTasks = new ConcurrentHashMap<>();

    /**
     * 将相应命令执行类添加到容器中
     */
    public void addCommandTaskListener(int commandID, ICommandTask task) {
        // Registering a second task under the same id replaces the earlier one.
        commandTasks.put(commandID, task);
    }

    /**
     * 将解析类放入容器中，当处理命令请求时，根据解析名，
     * 回调回对应的解析类对象中
     */
    public static void registerCommandParser(String commandName, CommandListener parser) {
        // A null name or parser is ignored, and a repeated name overwrites the earlier parser.
        if (commandName != null && parser != null) {
            mCommandParser.put(commandName, parser);
        }
    }

    /**
     * 根据提供的用于回调的标识名找到对应的解析类
     */
    public static CommandListener getCommandParser(String commandName) {
        return commandName == null ? null : mCommandParser.get(commandName);
    }
}
