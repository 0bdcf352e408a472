/*
 * Clears view references held inside the input method service object so that a destroyed
 * Activity's views can be released. It reads three named InputMethodManager fields by reflection,
 * in order, and sets each to null only when the view it holds was created with exactly the given
 * context. If a held view belongs to another context, it stops and leaves all later fields
 * untouched. A reflection failure on one field is printed and the loop moves on to the next field.
 */
package com.melnetro.android.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnetro.android.AppConfig;

import java.lang.reflect.Field;

/**
 * 修复 InputMethodManager 内存泄漏.
 * <p>
 * InputMethodManager 内部有变量会保持 View 的引用,所以这里手动处理, 置为 null 来修复.
 * <p>
 * 使用时,一般是在 Activity.onDestroy() 处调用.
 *
 */

public final class InputMethodManagerLeakUtils {
    private InputMethodManagerLeakUtils() {
    }

    private static final String TAG = "InputMethodManagerLeakUtils";
    private static final boolean DEBUG  = AppConfig.DEBUG & true;
    /**
     * Order matters: a context mismatch on an earlier name ends the loop, so later names are never
     * checked.
     */
    private static String[] mParams = new String[] {"mCurRootView","mServedView","mNextServedView"};

    /**
     * 修复 InputMethodManager 内存泄露.
     * <p>
     * 尽量在 Activity.onDestroy() 或者 Dialog.onDestroy() 时调用.
     * <p>
     * @param context 需要传进来的 Context 作为标识
     */
    public static void fixInputMethodManagerLeak(Context context) {
        if (null == context) {
            return;
        }

        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }

        for (int i = 0; i < mParams.length; i++) {
            final String param = mParams[i];

            Field field;
            try {
                // getDeclaredField searches only the runtime class itself, not its superclasses; a
                // name not declared there throws NoSuchFieldException, which the catch below
                // absorbs.
                field = imm.getClass().getDeclaredField(param);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object objRootView = field.get(imm);
                if (null != objRootView && objRootView instanceof View) {
                    View rootView = (View) objRootView;
                    // Identity comparison, so a view built from a different context, such as
                    // another Activity, is never cleared.
                    if (rootView.getContext() == context) {
                        field.set(imm, null);
                    } else {
                        if(DEBUG) {
                            LogUtils.d(TAG,"fixInputMethodManagerLeak break, context is not suitable, getContext="+rootView.getContext()+" context="+context);
                        }
                        // Returns rather than continues, so for example a mismatch on mServedView
                        // leaves mNextServedView as it is.
                        return;
                    }
                }
            } catch (Throwable t) {
                // Catching Throwable keeps every reflection error from reaching the caller.
                t.printStackTrace();
            }
        }
    }
}
