/*
 * Installs at most one application-wide activity lifecycle callback that attaches the floating
 * player to each activity when it starts and detaches it when it stops. When an activity is
 * destroyed and the activity stack is empty, the callback unregisters itself and clears the flag,
 * so the next registerCallbacks call installs a fresh one.
 */
package com.mivatec.feature.player;

import android.app.Activity;

import com.melnetro.android.app.ActivityStackManager;
import com.melnetro.android.app.SimpleActivityLifecycleCallbacks;
import com.melnetro.android.app.MelneTroApplication;

public class ActivityCallbackRegistrar {

    /**
     * Static flag that makes repeated calls, such as one from every PlayerActivity creation,
     * register only a single callback.
     */
    private static boolean registered = false;

    static void registerCallbacks() {
        if (!registered) {
            registered = true;
            MelneTroApplication.getApplication().registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    super.onActivityStarted(activity);

                    AudioFloatManager.getInstance().attachToActivity(activity);

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Detaching runs before the superclass handler, mirroring onActivityStarted
                    // where attaching runs after it.
                    AudioFloatManager.getInstance().detachFromActivity(activity);
                    super.onActivityStopped(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);
                    // Only when no activities remain on the stack is the callback removed and the
                    // flag reset.
                    if (ActivityStackManager.getActivityStack().length == 0) {
                        MelneTroApplication.getApplication().unregisterActivityLifecycleCallbacks(this);
                        registered = false;
                    }
                }
            });
        }
    }
}
