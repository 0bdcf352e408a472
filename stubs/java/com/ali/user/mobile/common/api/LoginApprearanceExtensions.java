// Stand-in for the Ali user SDK's LoginApprearanceExtensions (not served): the app's choices for the login
// pages' look.
package com.ali.user.mobile.common.api;

public class LoginApprearanceExtensions {
    private boolean needHelp = true;

    public void setNeedHelp(boolean needHelp) {
        this.needHelp = needHelp;
    }

    public boolean needHelp() {
        return needHelp;
    }
}
