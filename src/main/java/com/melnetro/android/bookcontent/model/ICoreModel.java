package com.melnetro.android.bookcontent.model;

import com.melnetro.android.bookcontent.interceptor.ICoreBaseInterceptor;

/**
 * 阅读器业务核心抽象Model接口
 */
public interface ICoreModel {

    /**
     * 设置内核骨架接口，用于工具类接口调用与内核公共信息交互的接口
     *
     * @param coreBaseInterceptor 内核骨架拦截器
     */
    void setCoreInterceptor(ICoreBaseInterceptor coreBaseInterceptor);

}
