package com.mivatec.feature.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.main.R;
import com.mivatec.feature.home.personal.book.BookCollectedService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** Book detail from the local server; its bottom bar collects the book. */
@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {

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

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.call();
    }

    @Test
    public void detailFromServerAndBottomBarCollects() throws Exception {
        assertTrue(AccountSyncer.getInstance().syncAccount(new Account.AccountBuilder().setUid("0")
                .setLoginType(3).setOpenId("book-reader").build()).success);
        BookActivity.open(RuntimeEnvironment.getApplication(), 2);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity activity = Robolectric.buildActivity(BookActivity.class, intent).setup().get();

        final TextView name = activity.findViewById(R.id.book_name);
        assertTrue(waitFor(() -> "雪孩子".contentEquals(name.getText())));

        final TextView collect = activity.findViewById(R.id.detail_bottom_collection_text);
        assertEquals(activity.getString(R.string.collect), collect.getText().toString());
        activity.findViewById(R.id.detail_bottom_collection).performClick();
        assertTrue(waitFor(() -> activity.getString(R.string.collected).contentEquals(collect.getText())));
        assertEquals(2, new BookCollectedService().loadCollectedBooks().get(0).getBookId());
    }
}
