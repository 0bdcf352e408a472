// Stand-in for the Ali user SDK's MtopRegisterReturnValue (not served): the mobile check's session and next page.
package com.ali.user.mobile.rpc.register.model;

public class MtopRegisterReturnValue {
    public String sessionId;
    public String url;
}
