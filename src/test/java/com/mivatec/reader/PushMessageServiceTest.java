/*
 * Robolectric test that follows one push message from arrival to the screen it links to. A start
 * intent carrying the push JSON goes to PushMessageService, which must post a notification with
 * the payload's title and text. The notification's content intent is then fed back to a fresh
 * service instance, which must start an activity that resolves to SchemeActivity. SchemeActivity,
 * launched with that link, must in turn start BookActivity with the id from the link. Each wait
 * runs queued main-looper work, then sleeps 20 ms of real time, for up to 5 seconds.
 */
package com.mivatec.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.app.PermissionHelper;
import com.mivatec.core.external.SchemeActivity;
import com.mivatec.feature.book.BookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = PushMessageServiceTest.Granted.class)
public class PushMessageServiceTest {

    /** The app started with its permissions granted before the launch. */
    public static class Granted extends MelneTroApplication {
        @Override
        public void onCreate() {
            // Permissions are granted before super.onCreate so that any check made during the
            // application's own startup already sees them as granted.
            shadowOf(this).grantPermissions(PermissionHelper.getPhoneStateAndStoragePermissions());
            super.onCreate();
        }
    }

    @Test
    public void notificationMessageIsShownAndItsClickOpensTheLinkedScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();

        // The push host hands the message to the app's push service.
        Intent push = new Intent(app, PushMessageService.class);
        push.putExtra("body", "{\"msg_id\":\"m1\",\"display_type\":\"notification\",\"body\":{"
                + "\"title\":\"新书上架\",\"text\":\"小熊找月亮\",\"ticker\":\"新书\",\"after_open\":\"go_custom\","
                + "\"custom\":\"{\\\"schema\\\":\\\"mivatec://nav/book?id=7\\\"}\"}}");
        push.putExtra("id", "m1");
        // startCommand(0, 1) passes flags 0 and start id 1; the tap below uses start id 2 on a new
        // service instance.
        Robolectric.buildService(PushMessageService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails with "no notification" if nothing is posted within 5 seconds of real time.
        List<Notification> shown = waitForNotification(manager);
        Notification notification = shown.get(0);
        assertEquals("新书上架", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("小熊找月亮", notification.extras.getString(Notification.EXTRA_TEXT));

        // The tap goes back to the push service, whose click handler opens the link.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(PushMessageService.class, tap).create().startCommand(0, 2);
        Intent link = null;
        // The loop stops at the first recorded activity start; on timeout link stays null and
        // assertNotNull fails.
        for (long end = System.currentTimeMillis() + 5000; link == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            link = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(link);
        // Resolving through the package manager lets the link be an implicit intent; it must
        // resolve to SchemeActivity.
        assertEquals(SchemeActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = shadowOf(scheme).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), screen.getComponent().getClassName());
        // The extra must be "7", taken from the id=7 query parameter of the schema.
        assertEquals("7", screen.getStringExtra("id"));
    }

    private static List<Notification> waitForNotification(NotificationManager manager) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(manager).getAllNotifications().isEmpty()) {
            // Turns a timeout into a failure with a message instead of an endless loop.
            assertTrue("no notification", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(manager).getAllNotifications();
    }
}
