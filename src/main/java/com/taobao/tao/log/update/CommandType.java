package com.taobao.tao.log.update;

/**
 * 命令类型
 */
public class CommandType {

        //上传日志文件
        public static final int UPLOAD_FILE                  = 1;
        //日志文件上传回调的返回码
        public static final int UPLOAD_LOG_RES               = 2;
        //设置日志级别
        public static final int START_RECORDING              = 3;
        //日志级别设置回调的返回码
        public static final int START_RECORDING_RES          = 4;
        //txlog需要单独开开关
        public static final int AOP_ONLINE                   = 13;
        //txlog开关设置回调的返回码
        public static final int AOP_ONLINE_RES               = 14;
        //开启实时日志通道
        public static final int OPEN_REALTIME_CHANNEL        = 11;
        //开启实时日志通道回调返回码
        public static final int OPEN_REALTIME_CHANNEL_RES    = 12;
        //开启链路追踪，关闭链路追踪
        public static final int START_TRACE_ID               = 9;
        //关闭链路追踪
        public static final int CANCEL_TRACE_STATUS          = 0XFFFA;
        //开关链路追踪回调返回码
        public static final int START_TRACE_ID_RES           = 10;
        //云控回复ACK响应ID
        public static final int ACK_RESPONSE_ID              = 0XFFF5;
        //云控进度回调ID
        public static final int PROCESS_STATE_RES_ID         = 0XFFFE;
        //复合指令回调ID
        public static final int COMPLEX_CMD                  = 0XFFFD;
        //自定义指令
        public static final int USER_DEFINE_CMD              = 0XFFF6;
        //自定义指令结果回调码
        public static final int USER_DEFINE_CMD_RES          = 0XFFF7;
}
