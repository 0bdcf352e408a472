// Stand-in for the Ali user SDK's MtopRegisterInitcontextResponseData (not served): the registration start reply.
package com.ali.user.mobile.model;

public class MtopRegisterInitcontextResponseData {
    public Object returnValue;
    public String message;
}
