// Stand-in for the Weibo SDK 4.x's SsoHandler (the 4.x API is not served). Auth goes through the Weibo app,
// which is absent here, so an auth ends as cancelled (answered on the main thread after the call).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(final WbAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.cancel();
            }
        });
    }

    /** No auth page was opened, so no result is expected. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
