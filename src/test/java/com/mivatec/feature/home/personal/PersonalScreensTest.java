/*
 * Checks that a collected book can be removed from the collected-books screen by swiping. The test
 * signs in, collects book 4 through BookCollectedService and builds the screen directly from an
 * explicit intent. It then opens the first row's right swipe menu and taps the first item in that
 * menu. It passes when both the service's collected list and the screen's adapter become empty.
 */
package com.mivatec.feature.home.personal;

import com.mivatec.feature.LocalServerScreenTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.main.R;
import com.mivatec.feature.home.personal.book.BookCollectedActivity;
import com.mivatec.feature.home.personal.book.BookCollectedService;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The personal tab's screens against the local server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest extends LocalServerScreenTest {

    /**
     * Syncs an account with uid "0", login type 3 and the given open id, and fails unless the sync
     * succeeds.
     */
    private static void login(String openId) {
        assertTrue(AccountSyncer.getInstance().syncAccount(new Account.AccountBuilder().setUid("0")
                .setLoginType(3).setOpenId(openId).build()).success);
    }

    @Test
    public void collectedBookRemovedBySwipe() throws Exception {
        login("swiper");
        // Book 4 is given collect status 1 before the screen opens, and the list below must then
        // lay out exactly one row.
        new BookCollectedService().updateCollectStatus(4, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCollectedActivity.class);
        BookCollectedActivity activity = Robolectric.buildActivity(BookCollectedActivity.class, intent)
                .setup().get();
        final SwipeMenuRecyclerView list = activity.findViewById(R.id.book_collected_swipe_list);
        assertTrue(idleUntil(() -> list.getChildCount() == 1));

        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);
        // The menu opens through an animated scroll. After the looper clock moves one second,
        // computeScroll is called by hand to apply the scroller's position, so the row reports its
        // right menu as open.
        list.smoothOpenRightMenu(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.computeScroll();
        assertTrue(row.isRightMenuOpen());
        ViewGroup menu = row.findViewById(R.id.swipe_right);
        menu.getChildAt(0).performClick();
        // Removal is checked on both sides: the service's list must be empty first, then the
        // adapter's count must reach zero.
        assertTrue(idleUntil(() -> new BookCollectedService().loadCollectedBooks().isEmpty()));
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 0));
    }
}
