package com.bravadex.android.network;

/**
 * 请求监听回调
 */
public interface Callback<S, R> {
    /**
     * 请求成功时回调
     *
     * @param request    发送的请求
     * @param response   回的数据
     * @param parseData 返回的返回的目标数据
     */
    void onSuccess(Request<S, R> request, Response<S, R> response, R parseData);

    /**
     * 请求状态错误个或者返回数据不正确时回调
     *
     * @param request  发送的请求
     * @param response 返回的数据
     * @param error 错误信息
     */
    void onFailure(Request<S, R> request, Response<S, R> response, Throwable error);
}
