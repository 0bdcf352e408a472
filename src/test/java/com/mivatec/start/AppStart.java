package com.mivatec.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.melnetro.android.ui.tabhost.TabHostView;
import com.mivatec.feature.home.HomeActivity;
import com.mivatec.feature.introduction.IntroductionBaseActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * The start command (README "Start the app"): runs the app from its launcher as a device would,
 * against the local server, and writes a screenshot of each screen it reaches to the folder named
 * by the system property app.screens (default target/screenshots).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppStart.DeviceTabHost.class, AppStart.DeviceTabSpec.class})
public class AppStart {

    /**
     * The tab host as on a device: Robolectric's own ShadowTabHost keeps the tabs in a list and puts
     * their indicators outside the tab bar; with this empty shadow android.widget.TabHost runs.
     */
    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(0);
        System.setProperty("mivatec.api.root", StubServer.root());
        System.setProperty("mivatec.web.root", StubServer.root());
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void launcherReachesHome() throws Exception {
        File folder = new File(System.getProperty("app.screens", "target/screenshots"));
        folder.mkdirs();
        for (File old : folder.listFiles((dir, fileName) -> fileName.endsWith(".png"))) {
            old.delete();
        }
        List<String> screens = new ArrayList<>();
        Activity last = launch(folder, screens);
        assertTrue(screens.toString(), last instanceof HomeActivity);
        visitTabs(last, folder, screens.size());
    }

    /**
     * Sends the launcher intent and shows each activity the app starts in turn, as a device would,
     * until the home screen (or a screen that starts nothing more). Screen names go to screens, and
     * a screenshot of each to folder unless it is null. Returns the last screen shown.
     */
    public static Activity launch(File folder, List<String> screens) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        warmUpGraphics();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        ActivityController<? extends Activity> previous = null;
        Activity activity = null;
        for (int step = 0; intent != null && step < 12; step++) {
            String name = intent.getComponent().getClassName();
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).create();
            if (previous != null) {
                leave(previous);
            }
            previous = controller;
            if (controller.get().isFinishing()) {
                // As on a device, an activity that finishes in onCreate is destroyed without being shown.
                controller.destroy();
                System.out.println("passed " + name);
                intent = nextStarted(application);
                previous = null;
                continue;
            }
            activity = controller.get();
            controller.start().postCreate(null).resume().visible();
            intent = null;
            // up to ten seconds of real time for the server's answers, whatever the app's clock says
            long deadline = realMillis() + 10000;
            for (int wait = 0; intent == null && (wait < 100 || realMillis() < deadline); wait++) {
                allowRequestedPermissions(application, activity);
                idle(100);
                intent = nextStarted(application);
                if (intent == null && wait == 20) {
                    actAsUser(activity);
                }
                if (activity instanceof HomeActivity && wait >= 30) {
                    break;
                }
            }
            screens.add(name);
            if (folder != null) {
                screenshot(activity, new File(folder, screens.size() + "-" + activity.getClass().getSimpleName() + ".png"));
            }
            System.out.println("screen " + screens.size() + ": " + name);
            if (activity instanceof HomeActivity) {
                break;
            }
        }
        return activity;
    }

    /** The machine's clock: System.currentTimeMillis in the app's classes is the looper's clock. */
    private static long realMillis() {
        return java.util.concurrent.TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }

    /**
     * Robolectric's native graphics looks its Java classes up once, on the thread that first needs
     * them, and aborts the process when that is one of the image loader's threads; so they are
     * looked up here, on the main thread (a buffer copy, an encode and a decode).
     */
    private static void warmUpGraphics() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        android.graphics.BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(png.toByteArray()));
    }

    /** Lets the main looper run for this much of the app's time while background work finishes. */
    public static void idle(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private static ShadowActivity.PermissionsRequest answered;

    /**
     * What a user does on a screen that waits for them: pages through the introduction and taps its
     * enter button; on the login page taps "skip".
     */
    private static void actAsUser(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        ViewPager pager = find(root, ViewPager.class, null);
        if (activity instanceof IntroductionBaseActivity && pager != null) {
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                idle(500);
            }
            TextView enter = find(root, TextView.class, activity.getString(com.melnetro.android.lib.R.string.introduction_enter));
            if (enter != null) {
                enter.performClick();
            }
            return;
        }
        View skip = activity.findViewById(com.melnetro.android.main.R.id.jump_login);
        if (skip != null && skip.isShown()) {
            skip.performClick();
        }
    }

    /** The user taps each of the home screen's tabs in turn; each is shown once its data came. */
    private static void visitTabs(Activity activity, File folder, int number) throws Exception {
        TabHostView tabs = find(activity.getWindow().getDecorView(), TabHostView.class, null);
        for (String tag : new String[]{"tag_discovery", "tag_bookstore", "tag_history", "tag_personal"}) {
            tabs.findViewByTagName(tag).performClick();
            idle(1500);
            screenshot(activity, new File(folder, number + "-HomeActivity-" + tag + ".png"));
            System.out.println("screen " + number + ": " + activity.getClass().getName() + " " + tag);
        }
    }

    /** The first shown view of the type (with the text, when given) under root. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && root.isShown()
                && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user taps "allow" on the system dialog of each permission request. */
    private static void allowRequestedPermissions(Application application, Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        shadowOf(application).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The next activity of this app that was started; requests to other packages (the system permission dialog) are passed over. */
    public static Intent nextStarted(Application application) {
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null && intent.getAction() != null
                    && application.getPackageName().equals(intent.getPackage())) {
                intent.setComponent(resolve(application, intent));
            }
            if (intent.getComponent() != null
                    && application.getPackageName().equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    private static void leave(ActivityController<? extends Activity> controller) {
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        } else {
            controller.pause().stop();
        }
    }

    private static ComponentName resolve(Application application, Intent intent) {
        android.content.pm.ResolveInfo info = application.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // An image fades in over 200 ms from the frame that first draws it, so the saved frame is
        // drawn once that much time has passed.
        view.draw(new Canvas(bitmap));
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
