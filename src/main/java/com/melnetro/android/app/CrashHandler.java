/*
 * Uncaught-exception handler that first lets the parent wrapper handle the crash, then, in debug
 * builds only, initialises developer tooling with the application context. It also overrides
 * throwable wrapping so that debug crashes carry an AppThrowable.
 */
package com.melnetro.android.app;

import android.content.Context;

import com.melnetro.android.AppConfig;
import com.melnetro.android.features.developer.DevelopInitializer;

public class CrashHandler extends UncaughtExceptionHandlerWrapper {

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // The parent runs first, so the developer setup happens only after its handling returns.
        super.uncaughtException(thread, throwable);

        if (AppConfig.DEBUG) {
            Context context = MelneTroApplication.getAppContext();
            DevelopInitializer.initContext(context, true);
        }
    }

    @Override
    @Deprecated
    protected Throwable wrapThrowable(Throwable throwable) {
        // In debug builds, wraps the throwable in AppThrowable exactly once; an existing
        // AppThrowable is returned unchanged.
        if (AppConfig.DEBUG && !AppThrowable.class.isInstance(throwable)) {
            return new AppThrowable(throwable);
        }
        return throwable;
    }
}
