/*
 * Checks PermissionAgent against Robolectric's shadow of granted permissions. With only
 * READ_PHONE_STATE granted, CAMERA alone is reported missing and hasPermissions is false. Once
 * CAMERA is granted too, the missing list is empty and hasPermissions turns true.
 */
package com.bravadex.android.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PermissionAgentTest {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    @Test
    public void missingPermissionsAreThoseNotGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // The missing list holds only the ungranted entry of PERMISSIONS, as a one-element list.
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA),
                PermissionAgent.getMissingPermissions(app, PERMISSIONS));
        assertFalse(PermissionAgent.hasPermissions(app, PERMISSIONS));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionAgent.getMissingPermissions(app, PERMISSIONS).isEmpty());
        assertTrue(PermissionAgent.hasPermissions(app, PERMISSIONS));
    }
}
