/*
 * Signs in, opens the tag screen through its start helper, picks the first and third tags and
 * submits them. The test then expects three things: the screen finishes, the callback gets true,
 * and the stub server holds exactly t1 and t3 for the user. Robolectric builds the activity from
 * the intent the helper started, and runLooperUntil runs the main looper until the list fills and
 * until the screen finishes.
 */
package com.melnetro.android.features.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.features.subscribe.tags.SubTagActivity;
import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import stubs.server.StubServer;

/** Tags chosen on the tag screen are uploaded: the server holds them and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class SubTagUploadTest extends LocalServerScreenTest {

    @Test
    public void chosenTagsAreUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account.AccountBuilder().setLoginType(3).setOpenId("wm-tags").build();
        assertTrue(AccountSyncer.getInstance().syncAccount(account).success);
        // A one-element array lets the lambda store the callback's value. It stays null if the
        // callback never runs, which the final equality check would catch.
        final Boolean[] finished = new Boolean[1];

        SubTagActivity.start(app, isGoToSub -> finished[0] = isGoToSub);
        Intent intent = shadowOf(app).getNextStartedActivity();
        SubTagActivity tags = Robolectric.buildActivity(SubTagActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) tags.findViewById(R.id.recycleview);
        // At least three rows are needed because rows 0 and 2 are clicked below.
        assertTrue(runLooperUntil(() -> list.getChildCount() >= 3));
        assertTrue(!tags.findViewById(R.id.submit).isEnabled());

        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        assertTrue(tags.findViewById(R.id.submit).isEnabled());
        // Advances main-looper time by one second before the submit tap, running anything that
        // falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tags.findViewById(R.id.submit).performClick();

        assertTrue(runLooperUntil(tags::isFinishing));
        assertEquals(Boolean.TRUE, finished[0]);
        // Compared as sets, so the order in which tags were chosen or stored does not matter. Rows
        // 0 and 2 are expected to map to t1 and t3.
        assertEquals(new HashSet<>(Arrays.asList("t1", "t3")),
                StubServer.state().subscribeTags(AccountActions.getUserId()));
    }
}
