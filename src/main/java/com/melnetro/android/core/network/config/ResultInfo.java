/*
 * Generic holder for the outcome of an operation. It carries an error code and message, a finished
 * flag, an extras map and a typed result, and judges success from the error code through
 * StatusCodes.
 */
package com.melnetro.android.core.network.config;

import java.util.HashMap;

public class ResultInfo<T> {
    // 错误码
    private String errCode;
    // 错误信息描述
    private String errMsg = "";
    private boolean finished = false;
    private HashMap<String, Object> extras = new HashMap<>();
    private T result;

    /**
     * errCode starts as null until setErrCode is called, while errMsg starts as an empty string.
     */
    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    /**
     * Success is decided only by the error code, as StringResponseInfo does (comment area).
     */
    public boolean isSuccess() {
        return com.melnetro.android.core.network.StatusCodes.isSuccess(errCode);
    }
}
