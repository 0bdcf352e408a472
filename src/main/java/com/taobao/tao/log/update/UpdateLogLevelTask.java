/*
 * Applies a log-level command. It first records the app version in the default SharedPreferences.
 * If "tlog_destroy" is true, it shuts logging and wipes the log directory; otherwise it applies
 * the switch, level and module filters to TLogController and persists each one. Only the
 * non-destroy path sends a START_RECORDING_RES reply and stores the parsed LogFilter into the
 * CommandInfo.
 */
package com.taobao.tao.log.update;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.LogLevel;
import com.taobao.tao.log.TLogController;
import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.TLogUtils;
import com.taobao.tao.log.response.TLogResponseUtils;

import java.io.File;
import java.util.Map;

/**
 * 修改日志级别的Task
 */
public class UpdateLogLevelTask implements ICommandTask {

    CommandInfo commandInfo;

    @Override
    public ICommandTask execute(JSON commandInfo, CommandInfo params) {
        this.commandInfo = params;
        LogFilter lfi = new LogFilter();
        JSONObject object = (JSONObject) commandInfo;
        lfi.tlogDestroy = object.getBoolean("tlog_destroy");
        lfi.tlogSwitch = object.getBoolean("tlog_switch");

        lfi.tlogLevel = object.getString("tlog_level");
        lfi.tlogModule = object.getString("tlog_module");
        // 存储日志配置信息
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TLogInitializer.getInstance().getContext());
        SharedPreferences.Editor editor = sp.edit();
        // The version is written on every command, whichever branch follows.
        editor.putString("tlog_version", TLogInitializer.getInstance().getAppVersion()).apply();
        // 必须先判断是否清除所有的日志
        if (lfi.tlogDestroy) {
            // Destroy takes precedence over every other field: the level and modules are left
            // untouched and no reply is sent.
            TLogController.getInstance().closeLog();
            // 清除所有的日志文件
            File fileDir = new File(TLogInitializer.getInstance().getFileDir());
            TLogUtils.cleanDir(fileDir);
            editor.putBoolean("tlog_switch", lfi.tlogSwitch).apply();
        } else {
            // 开关为关时关闭日志功能
            if (!lfi.tlogSwitch) {
                // tlog_switch is persisted here only when it is false; a true switch closes
                // nothing and writes nothing, so an earlier stored false remains.
                TLogController.getInstance().closeLog();
                editor.putBoolean("tlog_switch", lfi.tlogSwitch).apply();
            }

            // The level is set and persisted even when the switch was just turned off.
            LogLevel level = TLogUtils.convertLogLevel(lfi.tlogLevel);
            // 修改日志级别
            editor.putString("tlog_level", lfi.tlogLevel).apply();
            TLogController.getInstance().setLogLevel(level);

            // "off" clears every module filter and drops the stored key. Any other value is parsed
            // by makeModule, and only a non-empty result is applied and saved, so an unparsable
            // value leaves the old filters in place.
            if ("off".equals(lfi.tlogModule)) {
                TLogController.getInstance().cleanModuleFilter();
                editor.remove("tlog_module").apply();
            } else {
                Map<String, LogLevel> map = TLogUtils.makeModule(lfi.tlogModule);
                if (map != null && map.size() > 0) {
                    TLogController.getInstance().addModuleFilter(map);
                    editor.putString("tlog_module", lfi.tlogModule).apply();
                }
            }
            // The reply carries the received command body back as its data, with code "0".
            TLogResponseUtils.sendResponse(CommandType.START_RECORDING_RES, "", "0", params, true, commandInfo);
            this.commandInfo.setData(lfi);
        }
        return this;
    }

    /**
     * 日志过滤器对象
     */
    class LogFilter {
        //过滤模块，以模块名：日志等级的方式，不同的模块之间以逗号分隔，off为清除模块过滤
        public String tlogModule;
        //TLog日志等级
        public String tlogLevel;
        //日志开关
        public boolean tlogSwitch;
        //手动删除日志信息
        public boolean tlogDestroy;
        //删除日志信息的时间
        public int tlogEndtime;
    }
}
