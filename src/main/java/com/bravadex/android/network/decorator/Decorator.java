package com.bravadex.android.network.decorator;

import com.bravadex.android.network.Request;

/**
 * 装饰器接口，用做统一对request进行处理，保证数据更加规范
 */
public interface Decorator {

    /**
     * 在发送前，对request进行统一处理
     *
     * @param request
     */
    void onHandle(Request request);

}
