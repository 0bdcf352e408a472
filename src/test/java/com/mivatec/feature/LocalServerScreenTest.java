package com.mivatec.feature;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnetro.android.app.PermissionHelper;
import com.melnetro.android.utils.OnSingleTapUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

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

    /** The taps' repeat guard keeps its last time in a static field, while each test's clock starts anew. */
    @Before
    public void resetTapGuard() throws Exception {
        Field lastClick = OnSingleTapUtils.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    /** Runs the main looper, its clock moving on 50 ms a step, until the condition holds or 400 steps pass. */
    protected static boolean runLooperUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** Runs what is due on the main looper, its clock standing still, until the condition holds or 150 steps pass. */
    protected static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.call();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }
}
