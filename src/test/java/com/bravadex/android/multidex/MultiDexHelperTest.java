/*
 * Runs MultiDexHelper's two entry points for the Robolectric application. It asserts that both
 * return false, that no activity was started, and that the multidex_sp preferences contain
 * key_multidex_opted afterwards.
 */
package com.bravadex.android.multidex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiDexHelperTest {

    @Test
    public void onThisApiLevelDexIsInstalledInProcessWithoutInstallScreen() {
        Application app = RuntimeEnvironment.getApplication();

        // Called in the same order Android uses for an Application: attachBaseContext first, then
        // onCreate.
        assertFalse(MultiDexHelper.attachBaseContextOrReturn(app));
        assertFalse(MultiDexHelper.onCreateOrReturn(app));

        // No separate install process was started, and the install was recorded for this APK.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(app.getSharedPreferences("multidex_sp", Context.MODE_PRIVATE).contains("key_multidex_opted"));
    }
}
