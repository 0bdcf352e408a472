/*
 * Holds one API reply as strings: code, message, data, raw JSON and extra data, plus a dealt flag.
 * fromResponse copies every field from an ApiResponse and marks the info finished. NetworkRequest
 * instead sets only code, message and dealt when the request ends in ResponseDealtException.
 * isSuccess judges the reply by its code through StatusCodes.
 */
package com.melnetro.android.core.network.config;

import android.support.annotation.NonNull;

import com.melnetro.android.core.network.ApiResponse;
import com.melnetro.android.core.network.StatusCodes;

/**
 * http传递过来的参数
 */
public class StringResponseInfo extends BaseInfo {
    // 错误码
    private String code;
    // 错误信息
    private String message;
    //数据
    private String data;
    //后台返回的原始数据
    private String rawData;
    //额外数据
    private String extraData;
    //数据是否被处理
    private boolean dealt;

    public void setDealt(boolean dealt) {
        this.dealt = dealt;
    }

    //错误码
    public String getCode() {
        return code;
    }

    public void setCode(String errorCode) {
        this.code = errorCode;
    }

    //错误信息
    public String getMessage() {
        return message;
    }

    public void setMessage(String errorMSG) {
        this.message = errorMSG;
    }

    //数据
    public String getData() {
        return data;
    }

    //后台返回的原始数据
    public String getRawData() {
        return rawData;
    }

    public String getExtraData() {
        return extraData;
    }

    /**
     * The labels differ from the field names, and extraData, dealt and finished are left out.
     */
    @Override
    public String toString() {
        return "StringHttpResponseInfo{" +
                "mCode=" + code +
                ", mMessage='" + message + '\'' +
                ", mData='" + data + '\'' +
                ", mRawData='" + rawData + '\'' +
                '}';
    }


    public boolean isSuccess(){
        return StatusCodes.isSuccess(code);
    }

    public void fromResponse(@NonNull ApiResponse response){
        this.code = response.getCode();
        this.data = response.getDataString();
        this.message = response.getMessage();
        this.rawData = response.getRawJson();
        // data and extraData come from two different ApiResponse accessors, getDataString and
        // getData.
        this.extraData = response.getData();

        // finished is set only here, so a true value means a full reply was copied. The dealt path
        // leaves it false.
        setFinished(true);
    }

}
