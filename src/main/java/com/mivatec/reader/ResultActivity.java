/*
 * Receives the result of an external single-sign-on login and finishes the login flow. onCreate
 * registers a receiver for login-outcome broadcasts, then hands the launching intent to SsoLogin
 * with this activity as the ILoginListener, which gets onSuccess or onFail. onSuccess exchanges
 * the returned extras for a login through TBSsoLogin. Outcome broadcasts are forwarded to a
 * LoginCallback stored in DataHolder under "key_listener", after which the receiver unregisters
 * itself and the activity closes.
 */
package com.mivatec.reader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.info.AppInfo;
import com.ali.user.mobile.login.param.LoginParam;
import com.taobao.android.sso.v2.launch.ILoginListener;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.taobao.android.sso.v2.launch.exception.SSOException;
import com.taobao.android.sso.v2.model.ISsoRemoteParam;
import com.taobao.login4android.TBSsoLogin;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.melnetro.android.app.BaseActivity;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.api.LoginCallback;
import com.melnetro.android.core.account.login.TaobaoLogin;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.cache.DataHolder;

public class ResultActivity extends BaseActivity implements ILoginListener {

	private BroadcastReceiver mLoginReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLoginReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The callback is looked up on each broadcast; a missing or non-LoginCallback
				// value, or a null intent, means the broadcast is ignored.
				Object listener = DataHolder.get("key_listener");
				LoginCallback callback = listener instanceof LoginCallback ? (LoginCallback) listener : null;
				if (null != callback && null != intent) {
					// The broadcast's action string is mapped directly onto the LoginAction enum.
					LoginAction action = LoginAction.valueOf(intent.getAction());
					if (action != null) {
						switch (action) {
						case NOTIFY_LOGIN_SUCCESS:
							callback.onSuccess(TaobaoLogin.buildAccountFromLogin());
							// Each handled outcome unregisters this receiver and closes the
							// activity; onDestroy also unregisters it.
							LoginBroadcastHelper.unregisterLoginReceiver(MelneTroApplication.getAppContext(), this);
							finish();
							break;
						case NOTIFY_LOGIN_CANCEL:
							callback.onCancel();
							LoginBroadcastHelper.unregisterLoginReceiver(MelneTroApplication.getAppContext(), this);
							finish();
							break;
						case NOTIFY_LOGIN_FAILED:
							// Failures reach the callback with code -1 and the action name as the
							// message.
							callback.onError(-1, "NOTIFY_LOGIN_FAILED");
							LoginBroadcastHelper.unregisterLoginReceiver(MelneTroApplication.getAppContext(), this);
							finish();
							break;
						}
					}
				}
			}
		};

		// Registration happens before the result intent is handled, so broadcasts sent during that
		// handling can reach the receiver.
		LoginBroadcastHelper.registerLoginReceiver(getApplicationContext(), mLoginReceiver);
		SsoLogin.handleResultIntent(this, getIntent());
	}

	@Override
	public void onSuccess(Intent data) {
		Bundle bundle = data.getExtras();
		try {
			// Only the umid token, ttid, app key and apdid are supplied; server time, IMSI, IMEI
			// and device id are returned as null.
			TBSsoLogin.login(this, bundle, new ISsoRemoteParam() {

				@Override
				public String getUmidToken() {
					return AppInfo.getInstance().getUmidToken();
				}

				@Override
				public String getTtid() {
					return DataProviderFactory.getDataProvider().getTTID();
				}

				@Override
				public String getServerTime() {
					return null;
				}

				@Override
				public String getImsi() {
					return null;
				}

				@Override
				public String getImei() {
					return null;
				}

				@Override
				public String getDeviceId() {
					return null;
				}

				@Override
				public String getAppKey() {
					return DataProviderFactory.getDataProvider().getAppkey();
				}

				@Override
				public String getApdid() {
					return AppInfo.getInstance().getApdid();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the user sees the login-failure toast, and the activity is not
			// finished here.
			ToastUtils.showToast(getString(R.string.login_fail));
		}
	}

	@Override
	public void onFail(SSOException exception) {
		// Code 504 closes the activity without a message; any other code shows the login-failure
		// toast first.
		if (exception.getCode() == 504) {
			finish();
		} else {
			ToastUtils.showToast(getString(R.string.login_fail));
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 257 with result 258, 259 or RESULT_CANCELED is handled, and only continues
		// login when the H5 page asks for "continueLogin".
		if (requestCode == 257) {
			if (resultCode == 258 || resultCode == Activity.RESULT_CANCELED || resultCode == 259) {
				if (null != data) {
					LoginParam loginParam = (LoginParam) data.getSerializableExtra("loginParam");
					if (loginParam != null && loginParam.externParams != null) {
						if ("continueLogin".equals(loginParam.externParams.get("_ap_action"))) {
							// Resumes the login with the parameters returned from the page.
							TBSsoLogin.loginAfterH5(this, loginParam);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		LoginBroadcastHelper.unregisterLoginReceiver(getApplicationContext(), mLoginReceiver);
	}

}
