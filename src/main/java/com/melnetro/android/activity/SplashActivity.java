/*
 * Decides where a cold start goes. Without default permissions it hands off to PermissionActivity,
 * and it closes itself when it is neither the task root nor launched from outside. Otherwise it
 * shows a logo, warms settings and fonts on a work thread and reports the network type. After a
 * one-second delay on the main handler it opens the introduction if that was never shown, the
 * login page if the account is not activated, or else the home screen. The delayed runnable is
 * removed in onDestroy and back presses are swallowed, so the splash leaves only through these
 * routes.
 */
package com.melnetro.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.mivatec.core.external.ExternalJumpHelper;
import com.mivatec.feature.home.HomeActivity;
import com.mivatec.feature.introduction.IntroductionStarter;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.PermissionHelper;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.app.VersionSettings;
import com.melnetro.android.app.config.ConfigProperties;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.LoginParams;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.core.account.api.AccountService;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.WeakReferenceWrapper;

/**
 * 主要用于处理启动相关逻辑实现。
 */
public class SplashActivity extends ActionBarActivity {

    private final static boolean DEBUG = AppConfig.DEBUG;

    /**
     * Keeps the listener referenced while login runs, because the account service is given only
     * the wrapped form.
     */
    private OnLoginResultListener loginListener;

    /**
     * Kept so onDestroy can cancel the pending one-second entry.
     */
    private Runnable enterRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(true);
        setSlideable(false);
        super.onCreate(savedInstanceState);

        // Missing permissions hand off to PermissionActivity before any view, timer or report is
        // set up.
        if (!PermissionHelper.hasDefaultPermission(this)) {
            PermissionActivity.start(this);
            finish();
            return;
        }

        // A splash started on top of an existing task closes at once, unless the intent came from
        // outside, such as an ACTION_VIEW intent.
        if (!isTaskRoot() && !isExternalLaunch()) {
            finish();
            return;
        }

        showSplashLogo();
        preloadData();

        enterRunnable = new Runnable() {
            @Override
            public void run() {
                checkLoginAndEnter();
            }
        };
        // Entry is deferred 1000 ms so the logo stays visible, and the runnable runs on the main
        // handler.
        MelneTroApplication.getMainHandler().postDelayed(enterRunnable, 1000);
        reportNetworkEnv();
    }

    private void showSplashLogo() {
        // getIdentifier returns 0 when no drawable exists for this place id, and that selects the
        // plain splash layout.
        int resId = getResources().getIdentifier("splash_store_logo_" + ConfigProperties.getPlaceId(), "drawable", getPackageName());
        if (resId > 0) {
            setContentView(R.layout.view_splash_logo);
            ImageView view = (ImageView) findViewById(R.id.splash_store_logo);
            view.setImageResource(resId);
        } else {
            setContentView(R.layout.view_splash);
        }
    }

    private void preloadData() {
        new TaskManager("splash ready Data").next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                // Touches the VersionSettings singleton and loads fonts off the main thread while
                // the logo is shown.
                VersionSettings.getInstance();
                TextViewUtils.preloadFonts();
                return null;
            }
        }).execute();
    }

    /**
     * Judge the activity is external launch.
     *
     * @return true for external launch, others, return false
     */
    private boolean isExternalLaunch() {
        boolean isExternalLaunch = false;
        Intent intent = getIntent();
        if (intent != null) {
            boolean isJumpFromExternal = ExternalJumpHelper.isJumpFromExternal(intent);
            boolean isActionView = TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW);
            if (DEBUG) {
                LogUtils.i("SplashActivity",
                        "isUserIntent() fromExternal: " + isJumpFromExternal + ", isActionView= " + isActionView);
            }

            // Either the helper's external check or an ACTION_VIEW action counts, and a null
            // intent gives false.
            isExternalLaunch = isJumpFromExternal || isActionView;
        }
        return isExternalLaunch;
    }

    private void checkLoginAndEnter() {
        // Order matters: the introduction comes before login, and an activated account goes
        // straight home.
        boolean needShowIntroduction = !VersionSettings.getInstance().isAppIntroductionShown();
        AccountService accountService = AccountManagerHolder.getAccountManager();
        if (needShowIntroduction) {
            IntroductionStarter.start(this);
            finish();
        } else if (!accountService.isActivated()) {
            LoginParams params = new LoginParams.Builder2().build();
            loginListener = new OnLoginResultListener() {
                @Override
                public void onResult(int resultCode) {
                    // Result code 0 enters home and a cancel closes the splash. A failed attempt
                    // leaves the login page open for a retry, so the splash keeps waiting.
                    if (resultCode == OnLoginResultListener.SUCCESS) {
                        enterHome();
                    } else if (resultCode == OnLoginResultListener.CANCELD) {
                        finish();
                    }
                }
            };
            // The wrapped listener is passed here, while the field above holds the listener
            // itself.
            accountService.loginWithListener(this, params, WeakReferenceWrapper.wrap(loginListener));
        } else {
            enterHome();
        }
    }

    /**
     * goto enter the main ui.
     */
    private void enterHome() {
        if (DEBUG) {
            LogUtils.d("SplashActivity", "SplashActivity goto user main UI.");
        }
        HomeActivity.launchMain(this);
        finish();
    }

    private void reportNetworkEnv() {
        UTRecordApi.debugSee("24818827");

        WaRecordApi.record("376", "1000");

        // After the base event, the env string picks one bucket. "3g" records the same bucket as
        // "mobile", and any unlisted value falls to the default one.
        switch (NetworkUtils.getCurrentNetEnv(this)) {
            case "wifi":
                WaRecordApi.record("376", "1003");
                break;
            case "2g":
            case "3g":
            case "4g":
            case "mobile":
                WaRecordApi.record("376", "1004");
                break;
            default:
                WaRecordApi.record("376", "1005");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user cannot leave the splash before entry.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancels the entry if the splash is destroyed within the delay, so checkLoginAndEnter
        // does not run on a finished activity. The field is null when onCreate returned early.
        if (enterRunnable != null) {
            MelneTroApplication.getMainHandler().removeCallbacks(enterRunnable);
            enterRunnable = null;
        }
        super.onDestroy();
    }

}
