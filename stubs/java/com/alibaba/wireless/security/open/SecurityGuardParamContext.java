// Stand-in for Security Guard's SecurityGuardParamContext (Alibaba Security Guard SDK, not served): what to sign.
package com.alibaba.wireless.security.open;

import java.util.Map;

public class SecurityGuardParamContext {
    public String appKey;
    public Map<String, String> paramMap;
    public int requestType;
}
