/*
 * Uses reflection to set the AuthTask's field named c to null, ignoring any Throwable raised by
 * the lookup or the assignment.
 */
package com.melnetro.android.core.account.login;

import com.alipay.sdk.app.AuthTask;
import com.bravadex.android.service.utils.reflect.Reflect;

public class AlipayAuthCleaner {

    public static void clearAuthTask(AuthTask authTask) {
        try {
            Reflect.on(authTask).set("c", null);
        } catch (Throwable e) {
        }
    }
}
