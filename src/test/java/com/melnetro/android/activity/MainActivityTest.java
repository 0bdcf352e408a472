/*
 * Opens MainActivity the way other screens do, through its startWithTab helper and the intent it
 * fires, on top of LocalServerScreenTest. One test stocks the bookshelf through
 * BookshelfDataManager and checks that the bookshelf tab shows both books, with the book added
 * last coming first. The other logs an account in through AccountSyncer and waits for the delayed
 * start-up work. It then checks the welcome toast, the session cookie for web pages, and that a
 * later resume does not show the toast again. The config swaps in AppStart's tab host shadows.
 */
package com.melnetro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.GridView;
import android.widget.TextView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.features.bookshelf.data.BookshelfDataManager;
import com.melnetro.android.features.bookshelf.model.BookMarkInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.tabhost.TabHostView;
import com.mivatec.feature.LocalServerScreenTest;
import com.mivatec.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The other version's home (MainActivity), started as BookDetailActivity's "go to bookshelf" starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.DeviceTabHost.class, AppStart.DeviceTabSpec.class})
public class MainActivityTest extends LocalServerScreenTest {

    // A plain caller activity lets MainActivity.startWithTab fire its intent. MainActivity is then
    // built from that captured intent, so its extras are exactly what callers send.
    public static MainActivity startWithTab(String tab) {
        // its callers (book detail, the reader's last page) start it from their activity
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startWithTab(caller, tab);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void bookshelfExtraShowsTheShelfsBooksLastReadFirst() {
        addBook("2", "雪孩子");
        addBook("5", "小水滴旅行记");

        MainActivity activity = startWithTab("tag_bookshelf");

        // The tab host is found by its type in the decor view tree.
        TabHostView tabs = AppStart.find(activity.getWindow().getDecorView(), TabHostView.class, null);
        assertEquals("tag_bookshelf", tabs.getCurrentTabTag());
        GridView shelf = (GridView) tabs.getTabContentContainer().findViewById(R.id.bookshelf_grid);
        assertEquals(2, shelf.getCount());
        // The grid creates child views only after a measure and layout pass; 1080 by 1920 leaves
        // room for both items.
        shelf.measure(0, 0);
        shelf.layout(0, 0, 1080, 1920);
        // "小水滴旅行记" was added second yet sits at position 0, so the shelf lists the later book
        // first.
        assertEquals("小水滴旅行记", ((TextView) shelf.getChildAt(0).findViewById(R.id.bookshelf_item_name)).getText());
        assertEquals("雪孩子", ((TextView) shelf.getChildAt(1).findViewById(R.id.bookshelf_item_name)).getText());
        // the developer entry floats only in debug mode
        assertNull(activity.getWindow().getDecorView().findViewById(R.id.debug_float_view));
    }

    @Test
    public void delayedStartupTasksShowTheServersFirstPopupOnceAndTheSessionReachesWebPages() throws Exception {
        Account account = new Account.AccountBuilder().setLoginType(2).setOpenId("main-reader").build();
        assertTrue(AccountSyncer.getInstance().syncAccount(account).success);
        MainActivity activity = startWithTab("tag_bookshelf");
        // the tabs are refreshed, and the start-up tasks begun, two seconds after the screen opens
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            // Each round advances the looper clock 100 ms, then sleeps 20 ms of real time so work
            // on other threads can post back. At most 100 rounds, about 10 s of looper time, pass
            // before the toast must be there.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("欢迎来到故事世界，每天听书可以攒积分哦！", toast.getText().toString());
        String session = AccountManagerHolder.getInstance().getAccount().session;
        // The cookie for the web host must carry the session as "tk=" followed by the session
        // value, so web pages share the logged-in session.
        assertEquals("tk=" + session, CookieManager.getInstance().getCookie("web.example"));
        // A second resume, with the looper drained, must leave the toast count at 1: the popup
        // shows only once.
        activity.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // Adds a bookmark and fails unless the manager answers ADD_RESULT_OK. It then runs the main
    // looper for 10 ms so that posted work settles.
    private static void addBook(String bookId, String name) {
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookId(bookId);
        mark.setBookName(name);
        assertEquals(BookshelfDataManager.ADD_RESULT_OK, BookshelfDataManager.getInstance().addBookMark(mark));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
