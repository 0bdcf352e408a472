/*
 * Static helpers that start activities and catch ActivityNotFoundException and SecurityException,
 * logging them and returning false. The transition setters hand four animation ids to a static
 * slot in BaseActivity. A translucency helper uses the public call on API 30 and up and private
 * framework methods by reflection below that.
 */
package com.melnetro.android.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.melnetro.android.main.R;

import java.lang.reflect.Method;

/**
 * 启动 Activity 的工具，以及下一个页面的切换动画。
 * setPendingTransitionXxx 在 startActivity 之后调用，填入 {@link BaseActivity#setNextPendingTransition}，
 * 由即将创建的 BaseActivity 取用。
 */
public final class ActivityUtils {
    private static final String TAG = "ActivityUtils";

    private ActivityUtils() {
    }

    /**
     * 启动 Activity，context 不是 Activity 时加上 FLAG_ACTIVITY_NEW_TASK
     *
     * @return 是否启动成功
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        // A null context or intent returns false without starting anything.
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            // A non-activity context needs NEW_TASK; addFlags changes the caller's intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivitySafely failed: " + intent, e);
        } catch (SecurityException e) {
            Log.e(TAG, "startActivitySafely failed: " + intent, e);
        }
        return false;
    }

    /**
     * context 为 Activity 时以 startActivityForResult 启动，否则同 {@link #startActivitySafely}
     */
    public static boolean startActivityForResultSafely(Context context, Intent intent, int requestCode) {
        if (!(context instanceof Activity)) {
            // Non-activity contexts cannot get results, so the request code is dropped. A null
            // context also lands here and returns false.
            return startActivitySafely(context, intent);
        }
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivityForResultSafely failed: " + intent, e);
        } catch (SecurityException e) {
            Log.e(TAG, "startActivityForResultSafely failed: " + intent, e);
        }
        return false;
    }

    /**
     * 打开时从右侧滑入，关闭时向右滑出
     */
    public static void setPendingTransitionLeftRight() {
        BaseActivity.setNextPendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left,
                R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    /**
     * 打开时从底部滑入，关闭时向底部滑出
     */
    public static void setPendingTransitionTopBottom() {
        BaseActivity.setNextPendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_stay,
                R.anim.activity_stay, R.anim.activity_slide_out_bottom);
    }

    public static void setPendingTransitionFade() {
        BaseActivity.setNextPendingTransition(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 打开和关闭都不要动画
     */
    public static void setNonePendingTransition() {
        BaseActivity.setNextPendingTransition(0, 0, 0, 0);
    }

    /**
     * 把窗口转为半透明，使下面的页面可见（用于侧滑返回）
     */
    public static void convertActivityToTranslucent(Activity activity) {
        // Activity.setTranslucent is public from API 30, so no reflection is needed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
            return;
        }
        try {
            Class<?> listenerClass = null;
            // Matches the nested listener type by simple name; if none matches, listenerClass
            // stays null.
            for (Class<?> cls : Activity.class.getDeclaredClasses()) {
                if (cls.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerClass = cls;
                }
            }
            // From API 21 the private method takes an extra ActivityOptions parameter; both
            // arguments are passed as null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Method method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass,
                        android.app.ActivityOptions.class);
                method.setAccessible(true);
                method.invoke(activity, null, null);
            } else {
                Method method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass);
                method.setAccessible(true);
                // Wrapping the single null in an Object[] makes invoke see one null argument
                // rather than a null argument array.
                method.invoke(activity, new Object[]{null});
            }
        } catch (Throwable e) {
            // Catching Throwable covers reflective errors as well as exceptions; the failure is
            // only logged and the activity is left unchanged.
            Log.e(TAG, "convertActivityToTranslucent failed", e);
        }
    }

    public static boolean isScreenOriatationPortrait(Activity activity) {
        // Only ORIENTATION_PORTRAIT gives true; landscape and undefined both give false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
