// Stand-in for the Ali user SDK's LoginApprearanceExtensions (not served): the app's choices for the login
// pages' look.
package com.ali.user.mobile.common.api;

public class LoginApprearanceExtensions {
    /** The help button shows by default. */
    public boolean needHelp() {
        return true;
    }
}
