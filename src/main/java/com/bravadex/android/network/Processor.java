/*
 * Turns a Response into parsed data, either blocking or through a Callback. The request's Checker
 * runs before and after the ResponseBodyAdapter parses the data stream, and the callback form
 * reuses the blocking one, routing any Throwable to onFailure. Request.sendAndWaitFor and
 * sendAsync both build a Processor once toDestResponse has filled the Response.
 */
package com.bravadex.android.network;

import com.bravadex.android.network.checker.CheckException;
import com.bravadex.android.network.checker.Checker;

import java.io.IOException;

/**
 * Http返回数据的处理类
 * <p/>
 * 提供接口以同步阻塞的方式，等待服务器端返回数据或者以异步回调的方式，
 * 处理服务器端返回的数据
 * </p>
 */
public class Processor<S, R> {

    /**
     * HTTP请求返回的数据封装
     */
    private Response<S, R> mResponse;

    /**
     * 返回数据适配
     */
    private ResponseBodyAdapter<R> mResponseBodyAdapter;

    /**
     * 构造结果处理器
     *
     * @param response 待处理的请求流
     */
    public Processor(Response<S, R> response) {
        this.mResponse = response;
        // The adapter is read from the Request once, when the Processor is built.
        this.mResponseBodyAdapter = response.getRequest().getResponseBodyAdapter();
    }

    /**
     * 同步返回取得的数据
     *
     * @return 返回请求到的数据结果
     */
    public R execute() throws CheckException, IOException {
        // checkAfterSend sees the response before its body is parsed, and checkAvailable then sees
        // the parsed value; either may throw CheckException, which stops the result from being
        // returned. The parsed value is read back from the adapter with getData after parse.
        Checker<S, R> checker = mResponse.getRequest().getChecker();
        if (checker != null) {
            checker.checkAfterSend(mResponse);
        }
        mResponseBodyAdapter.parse(mResponse, mResponse.getDataStream());
        R parseData = mResponseBodyAdapter.getData();
        if (checker != null) {
            checker.checkAvailable(mResponse, parseData);
        }
        return parseData;
    }

    /**
     * 异步回调取得的数据
     *
     * @param callback 回调
     */
    public void execute(Callback<S, R> callback) {
        R parseData;
        try {
            parseData = execute();
        } catch (Throwable error) {
            if (callback != null) {
                callback.onFailure(mResponse.getRequest(), mResponse, error);
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(mResponse.getRequest(), mResponse, parseData);
        }
    }

    public Response<S, R> getResponse() {
        return mResponse;
    }
}
