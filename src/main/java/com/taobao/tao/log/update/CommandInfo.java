/*
 * Carries one received command's routing fields, which replies echo back, plus a typed result that
 * the handling task may attach.
 */
package com.taobao.tao.log.update;

/**
 * 执行命令时要保存的信息的实体对象
 */
public class CommandInfo<T> {
    // 用户userId
    public String userId;
    // 具体业务serviceID
    public String serviceId;
    // 通讯序列号
    public int serialNumber;
    // 任务ID
    public int taskId;
    // 指令ID
    public int commandId;
    // 根据发送指令的参数进行反馈
    public T data;
    // 会话Id
    public String session;

    public void setData(T data){
        this.data = data;
    }
}
