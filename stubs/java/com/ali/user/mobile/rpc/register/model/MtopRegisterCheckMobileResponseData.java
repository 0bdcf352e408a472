// Stand-in for the Ali user SDK's MtopRegisterCheckMobileResponseData (not served): the mobile check reply.
package com.ali.user.mobile.rpc.register.model;

public class MtopRegisterCheckMobileResponseData {
    public String actionType;
    public MtopRegisterReturnValue returnValue;
    public String message;
}
