/*
 * Robolectric tests that pay-callback activities deliver the callback's result to registered
 * subscribers. The first test uses the newer WXBaseEntryActivity with addWeakRegistrant. The
 * second uses the older class in com.melnetro.android.wxapi with addListener. PayWaiter has one
 * @Subscribe overload for each event class, each appending to its own list, so the list sizes show
 * which path delivered an event and how often. callback builds the intent extras both activities
 * read.
 */
package com.mivatec.reader.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melnetro.android.utils.event.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /** Waits for WeChat's answer as the pay service does (added the way PayServiceFactory adds it). */
    public static class PayWaiter {
        final List<WXBaseEntryActivity.WXResponseEvent> answers = new ArrayList<>();

        @Subscribe
        public void onEventMainThread(WXBaseEntryActivity.WXResponseEvent event) {
            answers.add(event);
        }

        /**
         * A separate list, so an event of the older class never counts as an answer from the newer
         * one.
         */
        final List<com.melnetro.android.wxapi.WXBaseEntryActivity.WXResponseEvent> olderAnswers = new ArrayList<>();

        @Subscribe
        public void onEventMainThread(com.melnetro.android.wxapi.WXBaseEntryActivity.WXResponseEvent event) {
            olderAnswers.add(event);
        }
    }

    @Test
    public void payResponseReachesItsRegistrantOnce() {
        PayWaiter waiter = new PayWaiter();
        // Registered before the activity is built, so the activity has a receiver when it handles
        // the callback.
        WXBaseEntryActivity.addWeakRegistrant(waiter);

        // WeChat comes back with the user's cancel (type 5 = pay, code -2).
        ActivityController<WXPayEntryActivity> entry =
                Robolectric.buildActivity(WXPayEntryActivity.class, callback(-2, "用户取消")).setup();
        // Delivery is on the main thread, so the looper is idled before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, waiter.answers.size());
        assertEquals(5, waiter.answers.get(0).getType());
        assertEquals(-2, waiter.answers.get(0).getErrorCode());
        assertEquals("用户取消", waiter.answers.get(0).getErrorMsg());
        assertTrue(entry.get().isFinishing());

        // Each registration lasts one callback: once the entry screen is gone nothing more arrives.
        entry.destroy();
        // A second callback, with code 0, while waiter is still strongly referenced; answers
        // staying at 1 shows the first delivery used up the registration.
        Robolectric.buildActivity(WXPayEntryActivity.class, callback(0, "")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, waiter.answers.size());
    }

    @Test
    public void olderPayEntryHandsTheCancelToItsListenerAndCloses() {
        PayWaiter waiter = new PayWaiter();
        com.melnetro.android.wxapi.WXBaseEntryActivity.addListener(waiter);

        com.melnetro.android.wxapi.WXPayEntryActivity entry = Robolectric.buildActivity(
                com.melnetro.android.wxapi.WXPayEntryActivity.class, callback(-2, "用户取消")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one event of the older class is expected here.
        assertEquals(1, waiter.olderAnswers.size());
        assertEquals(-2, waiter.olderAnswers.get(0).getErrorCode());
        assertTrue(entry.isFinishing());
    }

    private static Intent callback(int errCode, String errStr) {
        Intent intent = new Intent();
        // Command type 5 marks a pay response; the error code and string are copied into the
        // event, as the getters asserted above show.
        intent.putExtra("_wxapi_command_type", 5);
        intent.putExtra("_wxapi_baseresp_errcode", errCode);
        intent.putExtra("_wxapi_baseresp_errstr", errStr);
        return intent;
    }
}
