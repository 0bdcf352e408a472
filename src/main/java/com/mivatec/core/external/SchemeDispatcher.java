/*
 * Chooses how an incoming scheme Uri is handled by looking at the current activity stack. An empty
 * stack, or one holding only a SchemeActivity, counts as a cold start and launches the splash
 * screen. An introduction-type screen on top is told to continue, and any other case routes
 * straight to the page through SchemeRouter. The Uri saved in ExternalJumpHelper is the shared
 * state that the first two paths rely on.
 */
package com.mivatec.core.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivatec.feature.introduction.IntroductionBaseActivity;
import com.melnetro.android.AppConfig;
import com.melnetro.android.activity.SplashActivity;
import com.melnetro.android.app.ActivityStackManager;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.utils.LogUtils;

/**
 * 处理外部启动的调度，启动应用、引导页处理、应用之间跳转等
 */
public class SchemeDispatcher {

    private static final boolean DEBUG = AppConfig.DEBUG;

    public static void dispatchJump(Context context, Uri uri) {
        if (DEBUG) {
            LogUtils.e(_LOG_TAG, "dispatchJump: start======" + uri);
        }

        Activity[] activities = ActivityStackManager.getActivityStack();
        int length = activities.length;
        // The last array element is treated as the top activity, and an empty stack gives null.
        Activity topActivity = length > 0 ? activities[length - 1] : null;

        //栈中没有Activity，或者只有SchemeActivity时，当做应用未启动处理
        boolean isAppStartedBefore = !(length == 0 || (length == 1 && topActivity instanceof SchemeActivity));
        //栈顶是否为SchemeActivity
        boolean isSchemeActivityVisible = topActivity instanceof SchemeActivity;
        // The screen beneath SchemeActivity stands in as the top. Example: the stack [Home,
        // Scheme] gives a started app and checks Home, while [Scheme] alone gives not started.
        if (isSchemeActivityVisible) {
            //如果是SchemeActivity，那么拿它前面的Activity当顶层Activity
            topActivity = ActivityStackManager.getPreviousActivity(topActivity);
        }
        boolean isTopActivityIntroductionType = topActivity != null && topActivity instanceof IntroductionBaseActivity;

        if (!isAppStartedBefore) {
            startAppNormally(context, uri);
        } else if (isTopActivityIntroductionType) {
            jumpDirectly(uri, (IntroductionBaseActivity) topActivity);
        } else {
            jumpToRunningApp(context, uri);
        }

        if (DEBUG) {
            LogUtils.e(_LOG_TAG, "dispatchJump: end======");
        }
    }

    /**
     * 应用已起来，启动引导业直接跳转
     */
    private static void jumpDirectly(Uri uri, IntroductionBaseActivity activity) {
        if (DEBUG) {
            LogUtils.i(_LOG_TAG, "       \u5f15\u5bfc\u9875\u9762: \u76f4\u63a5\u8df3\u8fc7");
        }
        // The Uri is stored before checkLoginThenEnter runs, so the next screen can fetch it
        // through getExternalUri.
        ExternalJumpHelper.saveExternalUri(uri);
        activity.checkLoginThenEnter();
    }

    /**
     * 应用未启动，正常跳转到启动页SpalshActivity来启动应用
     */
    private static void startAppNormally(Context context, Uri uri) {
        if (DEBUG) {
            LogUtils.i(_LOG_TAG, "       \u5e94\u7528\u672a\u5f00\u542f: \u6b63\u5e38\u542f\u52a8");
        }
        ExternalJumpHelper.saveExternalUri(uri);

        // The intent looks like a launcher start (MAIN plus LAUNCHER) and carries the external
        // flag that isJumpFromExternal reads.
        Intent intent = new Intent(context, SplashActivity.class);
        ExternalJumpHelper.markJumpFromExternal(intent);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityUtils.startActivitySafely(context, intent);
        ActivityUtils.setNonePendingTransition();
    }

    /**
     * 跳转到正在运行的APP
     */
    private static void jumpToRunningApp(Context context, Uri uri) {
        if (DEBUG) {
            LogUtils.i(_LOG_TAG, "       \u5e94\u7528\u5df2\u542f\u52a8: \u76f4\u63a5\u8df3\u8f6c");
        }
        try {
            // Routing exceptions are printed and swallowed here rather than passed back to the
            // caller.
            SchemeRouter.route(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String _LOG_TAG = "SchemeHandler";
}
