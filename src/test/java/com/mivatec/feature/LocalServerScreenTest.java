package com.mivatec.feature;

import static org.robolectric.Shadows.shadowOf;

import com.melnetro.android.app.PermissionHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** Screen tests against the local server, with the permissions the app's start asks for. */
public abstract class LocalServerScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(0);
        System.setProperty("mivatec.api.root", StubServer.root());
        System.setProperty("mivatec.web.root", StubServer.root());
    }

    /** The app runs once its permission screen has them; without them it restarts itself. */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                PermissionHelper.getPhoneStateAndStoragePermissions());
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }
}
