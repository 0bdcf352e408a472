/*
 * Adapter with empty bodies for the seven lifecycle callbacks it overrides. A subclass registered
 * through registerActivityLifecycleCallbacks overrides only the events it needs and inherits
 * no-ops for the rest.
 */
package com.melnetro.android.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 空实现的 {@link Application.ActivityLifecycleCallbacks}，子类只重写需要的回调
 */
public class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Leaves outState untouched, so nothing extra is saved unless a subclass adds it.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
