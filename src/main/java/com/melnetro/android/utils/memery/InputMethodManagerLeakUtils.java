/*
 * Clears views that the system InputMethodManager still holds in private fields, so they stop
 * keeping a given context reachable. Each field named in mParams is read in turn by reflection. A
 * field is set to null when its view belongs to the context, either directly or through the view's
 * first child. A field that is missing or cannot be read is skipped on its own. The loop ends at
 * the first held view that belongs to another context.
 */
package com.melnetro.android.utils.memery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.LogUtils;

import java.lang.reflect.Field;

/**
 * 修复 InputMethodManager 内存泄露
 */
public final class InputMethodManagerLeakUtils {

    private static final String TAG = "InputMethodManagerLeak";

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Private InputMethodManager field names, checked in this order; a field absent on a device
     * makes getDeclaredField throw, which the inner catch absorbs.
     */
    private static String[] mParams = {
            "mLastSrvView",
            "mCurRootView",
            "mServedView",
            "mNextServedView"
    };

    private InputMethodManagerLeakUtils() {
    }

    /**
     * 修复内存泄漏
     */
    public static void fixInputMethodManagerLeak(Context context) {
        if (context == null) {
            return;
        }

        try {
            InputMethodManager imm =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }

            for (String param : mParams) {
                try {
                    // Each field is tried inside its own try, so a failure skips only that field.
                    Field declaredField = imm.getClass().getDeclaredField(param);
                    if (!declaredField.isAccessible()) {
                        declaredField.setAccessible(true);
                    }
                    Object fieldValue = declaredField.get(imm);
                    if (fieldValue != null && fieldValue instanceof View) {
                        View heldView = (View) fieldValue;
                        // A view matches when its own context, or for a ViewGroup its first
                        // child's context, is the same object as the given one; comparison is by
                        // identity.
                        if (heldView.getContext() == context || rootViewContext(heldView, context)) {
                            // 被InputMethodManager持有引用的context是想要目标销毁的
                            declaredField.set(imm, null); // 置空，破坏掉path to gc节点
                        } else {
                            // 不是想要目标销毁的，不要处理
                            if (DEBUG) {
                                LogUtils.d(TAG, "fixInputMethodManagerLeak break, context is not suitable, "
                                        + "getContext=" + heldView.getContext() + " context=" + context);
                            }
                            // Stops the loop, so later fields stay untouched even if they hold
                            // views of this context.
                            break;
                        }
                    }
                } catch (Throwable lr) {
                    // Ignore
                }
            }


        } catch (Throwable t) {
            LogUtils.e(TAG, t);
        }
    }

    /**
     * Checks only the child at index 0, so an empty ViewGroup or a plain View returns false.
     */
    private static boolean rootViewContext(View v, Context context) {
        if (v instanceof ViewGroup) {
            View childV = ((ViewGroup) v).getChildAt(0);
            return childV != null && childV.getContext() == context;
        }
        return false;
    }
}
