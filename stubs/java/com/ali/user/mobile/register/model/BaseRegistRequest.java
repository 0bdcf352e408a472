// Stand-in for the Ali user SDK's BaseRegistRequest (not served): a registration request.
package com.ali.user.mobile.register.model;

import java.util.Map;

public class BaseRegistRequest {
    public Map<String, String> ext;
    public int registSite;
    public String regFrom;
    public String mobileNo;
    public String countryCode;
    public String sessionId;
}
