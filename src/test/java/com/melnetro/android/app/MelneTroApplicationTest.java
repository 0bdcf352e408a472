/*
 * Checks what the application's start-up wires up. The Robolectric application is a
 * MelneTroApplication, and BaseApplication hands out that same context. The default uncaught
 * exception handler is a CrashHandler. A freshly set-up activity becomes the tracked top activity.
 */
package com.melnetro.android.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MelneTroApplicationTest {

    @Test
    public void onCreateInstallsCrashHandlerAndTracksTopActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MelneTroApplication);
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.getAppContext());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        // A plain Activity set up here must be the one reported as top.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), MelneTroApplication.getApplication().getTopActivity());
    }
}
