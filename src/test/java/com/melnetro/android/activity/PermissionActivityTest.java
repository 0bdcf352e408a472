/*
 * Walks PermissionActivity through a first refusal. Every permission it asked for is denied, and
 * agreeing to the dialog it then shows must open this app's details page in system settings. After
 * the permissions are granted there, a pause and resume must close the dialog, start
 * SplashActivity and finish the screen.
 */
package com.melnetro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.melnetro.android.app.PermissionHelper;
import com.melnetro.android.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The permission screen when the user first refuses: the dialog, the settings page, the re-check. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void refusalShowsDialogWhoseAgreeOpensSettingsAndAGrantThereGoesOnToTheSplash() {
        Application application = RuntimeEnvironment.getApplication();
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        // setup has already made the activity ask the system. The request is read back so the
        // denial answers exactly the permissions and request code it used.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One PERMISSION_DENIED per requested permission, so the result array matches the
        // permission array in length.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        Intent settings = shadowOf(application).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The intent's data URI has the package name as its scheme-specific part, which points
        // settings at this app.
        assertEquals(application.getPackageName(), settings.getData().getSchemeSpecificPart());

        // back from the settings page with the permissions switched on
        shadowOf(application).grantPermissions(PermissionHelper.getPhoneStateAndStoragePermissions());
        controller.pause().resume();
        // 600 ms of looper time lets work posted with a delay by the resume run before the checks
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(dialog.isShowing());
        Intent splash = shadowOf(application).getNextStartedActivity();
        assertNotNull(splash);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The screen finishes itself after handing over to the splash.
        assertTrue(activity.isFinishing());
    }
}
