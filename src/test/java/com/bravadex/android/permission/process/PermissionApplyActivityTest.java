/*
 * Drives PermissionApplyActivity's request flow through a test subclass that is its own
 * PermissionListener and logs each callback by name. This lets each test compare the exact order
 * of prompt, denial dialog, settings and done. requestCamera starts the request and checks that
 * the system is asked with code 200. The tests then feed onRequestPermissionsResult granted,
 * denied or empty results, and one test uses pause and resume to mimic coming back from the
 * settings page.
 */
package com.bravadex.android.permission.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionApplyActivityTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /** A screen of the permission flow that records what the flow asks of it. */
    public static class RecordingActivity extends PermissionApplyActivity implements PermissionListener {
        /**
         * Callback names in the order they were called; tests compare this whole list.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Kept from the denial callback so a test can press the dialog's positive button itself.
         */
        PermissionClickListener dialogListener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registered after super.onCreate so the flow calls back into this screen.
            setPermissionListener(this);
        }

        @Override
        public boolean onPreApplyPermissionPrompt(PrePermissionClickListener clickListener) {
            calls.add("prompt");
            // Dismissing the pre-request prompt at once lets the flow go on to the system request
            // without any user input.
            clickListener.onDismiss();
            return true;
        }

        @Override
        public void onDynamicPermissionDeniedToShowDialog(PermissionClickListener clickListener) {
            calls.add("denied");
            dialogListener = clickListener;
        }

        @Override
        public void onDynamicPermissionDone() {
            calls.add("done");
        }

        @Override
        public boolean isPermissionDialogShowing() {
            return false;
        }

        @Override
        public void dismissPermissionDialog() {
        }

        @Override
        public void refusePermissionDialog() {
            calls.add("refuse");
        }

        @Override
        public void agreePermissionDialogToSystemSetting() {
            calls.add("settings");
        }
    }

    /**
     * Sets the activity up, starts a camera request and asserts that dynamicCheckPermission
     * returns true. It also checks that the system was asked under request code 200 for exactly
     * the camera permission.
     */
    private RecordingActivity requestCamera(ActivityController<RecordingActivity> controller) {
        RecordingActivity activity = controller.setup().get();
        assertTrue(activity.dynamicCheckPermission(CAMERA));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertArrayEquals(CAMERA, request.requestedPermissions);
        return activity;
    }

    @Test
    public void grantedRequestEndsTheFlow() {
        RecordingActivity activity = requestCamera(Robolectric.buildActivity(RecordingActivity.class));
        // The shadow grant keeps the app's permission state in line with the granted result passed
        // on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(200, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(listOf("prompt", "done"), activity.calls);
    }

    @Test
    public void deniedRequestGoesThroughSettingsAndIsCheckedOnReturn() {
        ActivityController<RecordingActivity> controller = Robolectric.buildActivity(RecordingActivity.class);
        RecordingActivity activity = requestCamera(controller);
        activity.onRequestPermissionsResult(200, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        // Pressing positive on the denial dialog must lead to the "settings" callback.
        activity.dialogListener.onPositive(null, DialogInterface.BUTTON_POSITIVE);

        // Back from settings without the permission: the dialog is asked for again.
        controller.pause().resume();
        assertEquals(listOf("prompt", "denied", "settings", "denied"), activity.calls);

        // Back from settings with the permission granted: the flow ends.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        controller.pause().resume();
        assertEquals(listOf("prompt", "denied", "settings", "denied", "done"), activity.calls);
    }

    @Test
    public void interruptedRequestWithNoResultsIsNotTakenAsGranted() {
        RecordingActivity activity = requestCamera(Robolectric.buildActivity(RecordingActivity.class));
        // An empty result, as an interrupted request gives, must count as a denial and show the
        // dialog rather than end the flow.
        activity.onRequestPermissionsResult(200, new String[0], new int[0]);

        assertEquals(listOf("prompt", "denied"), activity.calls);
    }

    /**
     * Builds an ArrayList so that assertEquals compares it element by element against calls.
     */
    private static List<String> listOf(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }
}
