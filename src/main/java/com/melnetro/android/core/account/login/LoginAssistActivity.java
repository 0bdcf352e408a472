package com.melnetro.android.core.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 用于辅助某些使用原生帐号登录的login，需要一个Activity的情景。
 * 比如微博登录需要传入用户操作的Activity对象来初始化。
 */
public class LoginAssistActivity extends Activity {

    /**
     * Holds the callback between start() and onCreate(); only one login can use the assist
     * activity at a time, and a later start() replaces the earlier callback.
     */
    private static LoginAssistCallback pendingCallback;

    public static void start(Context context, LoginAssistCallback callback) {
        Intent intent = new Intent(context, LoginAssistActivity.class);
        // A non-Activity context has no task to join, so FLAG_ACTIVITY_NEW_TASK is required or
        // startActivity throws.
        boolean isContextActivity = Activity.class.isInstance(context);
        if (!isContextActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (isContextActivity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
        // Set after startActivity, which is fine because onCreate runs later on the main thread,
        // not inside this call.
        pendingCallback = callback;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LoginAssistActivity.pendingCallback != null) {
            LoginAssistActivity.pendingCallback.onActivityReady(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // sina authorize result will callback this method in this host activity if
        // using startActivityForResult.
        // the result is passed to pendingCallback
        if (LoginAssistActivity.pendingCallback != null) {
            pendingCallback.onActivityResult(requestCode, resultCode, data);
            // Cleared right after delivery so a second result cannot reach the same callback.
            clearCallback();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears on destroy so the static field does not keep the callback, and whatever it
        // captured, alive after the activity is gone.
        clearCallback();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * clear the pending callback.
     */
    public static void clearCallback() {
        pendingCallback = null;
    }

    public interface LoginAssistCallback {
        /**
         * callback when the assist activity ready.
         * @param activity assist activity.
         */
        void onActivityReady(Activity activity);

        /**
         * callback when the assist activity result restored.
         * @param requestCode requestCode that used by #startActivityForResult.
         * @param resultCode result code.
         * @param data activity result data.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
