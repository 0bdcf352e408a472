/*
 * The same login screen as LoginActivity, registered under a separate activity class.
 */
package com.melnetro.android.core.account;

public class LoginDialogActivity extends LoginActivity {

}
