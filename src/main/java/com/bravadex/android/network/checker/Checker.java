/*
 * Contract for three checkpoints of a request: before sending, after the response arrives, and on
 * the response data of type R; each rejects by throwing CheckException.
 */
package com.bravadex.android.network.checker;

import com.bravadex.android.network.Request;
import com.bravadex.android.network.Response;

public interface Checker<S, R> {

    /**
     * 发送前检查request
     *
     * @throws CheckException
     */
    void checkBeforeSend(Request<S, R> request) throws CheckException;

    /**
     * 检查返回数据是否异常
     *
     * @throws CheckException
     */
    void checkAfterSend(Response<S, R> response) throws CheckException;

    /**
     * 检查返回数据是否可用
     *
     * @throws CheckException
     */
    void checkAvailable(Response<S, R> response, R data) throws CheckException;
}
