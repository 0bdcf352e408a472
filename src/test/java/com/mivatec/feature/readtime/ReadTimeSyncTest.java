/*
 * Records three minutes of reading locally, syncs it to the local server, and checks that the
 * local records are emptied and that the My Reading Data screen shows the minutes. A third-party
 * account is signed in first, because the local records are read by its user id. Time is simulated
 * on the paused main looper. The sync runs off the main thread, so the test polls until the local
 * map is empty. The activity's card title is then awaited until the server data fills it.
 */
package com.mivatec.feature.readtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;
import com.mivatec.feature.myread.MyReadDataActivity;
import com.mivatec.feature.read.FreshAppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReadTimeSyncTest extends LocalServerScreenTest {

    @Before
    public void freshApp() throws Exception {
        FreshAppState.reset();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncEmptiesLocalRecordsAndMyReadingDataShowsTheTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account thirdParty = new Account.AccountBuilder().setLoginType(3).setOpenId("t9a-sync").build();
        assertTrue(AccountSyncer.getInstance().syncAccount(thirdParty).success);
        // The local read-time records are looked up by this user id.
        final String uid = AccountActions.getUserId();

        // Three minutes on book 2, touched every twenty seconds, as the reader reports them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ReadTimeManager.getInstance().startReading(2);
        ReadTimeManager.getInstance().onChapterRead(2001);
        // Nine rounds of 20 seconds make 180 seconds, or three minutes. Each touch keeps the gap
        // under the 30-second idle cap, so all of it counts.
        for (int i = 0; i < 9; i++) {
            ReadTimeManager.getInstance().onUserTouch();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        }
        // Stopping writes the counted time into the local records, which is why they are not empty
        // afterwards.
        ReadTimeManager.getInstance().onReadingStopped();
        assertFalse(ReadDataHelper.getAllReadTimeMap(uid).isEmpty());

        // The upload finishes on another thread, and the local records are cleared once it
        // succeeds.
        ReadTimeSyncManager.sync();
        waitFor(() -> ReadDataHelper.getAllReadTimeMap(uid).isEmpty());
        assertTrue(ReadDataHelper.getAllReadTimeMap(uid).isEmpty());

        MyReadDataActivity.launch(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        MyReadDataActivity activity = Robolectric.buildActivity(MyReadDataActivity.class, intent).setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.read_data_time_card_view)
                .findViewById(R.id.time_card_title);
        // The title stays empty until the reading data has loaded.
        waitFor(() -> title.getText().length() > 0);
        // The 180 seconds read come back as "3" minutes in the last-seven-days title.
        assertEquals(app.getString(R.string.read_data_last_7_days, "3"), title.getText().toString());
    }
}
