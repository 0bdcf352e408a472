// Stand-in for the Ali user SDK's UserRegisterServiceImpl (not served). Registration calls Taobao's account
// service, which is absent here: every call fails with an RpcException.
package com.ali.user.mobile.register.service.impl;

import com.ali.user.mobile.exception.RpcException;
import com.ali.user.mobile.model.MtopRegisterInitcontextResponseData;
import com.ali.user.mobile.register.model.BaseRegistRequest;
import com.ali.user.mobile.rpc.register.model.MtopRegisterCheckMobileResponseData;

public class UserRegisterServiceImpl {
    private static final UserRegisterServiceImpl INSTANCE = new UserRegisterServiceImpl();

    public static UserRegisterServiceImpl getInstance() {
        return INSTANCE;
    }

    public MtopRegisterInitcontextResponseData countryCodeRes(BaseRegistRequest request) {
        throw new RpcException("注册服务不可用");
    }

    public MtopRegisterCheckMobileResponseData verifyMobileAndCaptcha(BaseRegistRequest request) {
        throw new RpcException("注册服务不可用");
    }
}
