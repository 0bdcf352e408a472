package com.taobao.tao.log.update;

import com.alibaba.fastjson.JSON;

/**
 * 命令任务的执行父接口，任何的命令执行都需要执行一下动作
 */
public interface ICommandTask {
    /**
     * 执行相应的命令任务
     * @param commandInfo 执行数据体
     * @param params 其他执行参数体
     */
    ICommandTask execute(JSON commandInfo, CommandInfo params);
}
