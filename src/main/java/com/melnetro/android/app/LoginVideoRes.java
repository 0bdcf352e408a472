/*
 * Exposes the raw resource id of the login video as a public constant.
 */
package com.melnetro.android.app;

import com.melnetro.android.main.R;

public class LoginVideoRes {
	public static final int loginVideo = R.raw.login_video;
}
