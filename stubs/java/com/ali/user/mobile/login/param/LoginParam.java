// Stand-in for the Ali user SDK's LoginParam (not served): what an H5 login page hands back.
package com.ali.user.mobile.login.param;

import java.io.Serializable;
import java.util.Map;

public class LoginParam implements Serializable {
    public Map<String, String> externParams;
}
