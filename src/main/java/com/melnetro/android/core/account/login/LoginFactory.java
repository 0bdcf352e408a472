/*
 * Maps a numeric login type to a new executor instance and checks whether the Alipay app package
 * is installed.
 */
package com.melnetro.android.core.account.login;

import android.support.annotation.NonNull;

import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.api.LoginExecutor;
import com.melnetro.android.utils.AppUtils;

public class LoginFactory {

	public static boolean isAlipayInstalled () {
		return AppUtils.isAppInstalled(MelneTroApplication.getAppContext(), "com.eg.android.AlipayGphone");
	}

	 /**
     * 按登录类型创建登录器
     *
     * @param loginType the type of this login
     * @return the login executor
     */
    @NonNull
    public static LoginExecutor create(int loginType) {
    	BaseLogin login = null;
    	// Types 1 to 4 map to Taobao, Alipay, Weibo and WeChat, the same numbers each executor
    	// writes with setLoginType; any other value throws, so null is never returned.
    	switch (loginType) {
	    	case 1: {
				login = new TaobaoLogin();
			}
			break;
			case 2: {
				login = new AliPayLogin();
			}
			break;
	    	case 3: {
				login = new WeiboLogin();
			}
			break;
			case 4: {
				login = new WeChatLogin();
			}
			break;
			default: {
				throw new IllegalStateException(String.format("%s is not supported login type.", loginType));
			}
    	}
    	return login;
    }
}
