package com.bravadex.android.network;

/**
 * 全局配置
 */
public class Configuration {

    /**
     * 毫秒
     */
    public static final long DEFAULT_TIMEOUT = 20 * 1000L;

    /**
     * UTF-8
     */
    public static final String ENCODING_UTF_8 = "UTF-8";

    /**
     * 表单提交的url编码类型
     */
    public static final String MEDIATYPE_FORMENCODING =
            "application/x-www-form-urlencoded";


    /**
     * The octet-stream type used for raw binary parts.
     */
    public static final String MEDIATYPE_OCTET_STREAM = "application/octet-stream";

    /**
     * 默认缓冲区大小
     */
    public static final int BUFFER_SIZE = 8192;

    /**
     * 非法的值
     */
    public static final int ILLEGAL_VALUE = -1;

}
