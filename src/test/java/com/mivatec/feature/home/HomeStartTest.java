/*
 * Launches the app the way its launcher does through AppStart.launch, then checks the home
 * screen's tabs against the local server. Each launch is given a list that, as the assertions read
 * it, gathers the class names of the activities started on the way in. assertTapOpens does the
 * shared work: it selects a tab by tag, polls that tab's content for a shown text, taps the
 * nearest clickable ancestor or list row, and checks which activity the application was asked to
 * start next. pressBack and findText support it with a key-event pair and a depth-first text
 * search.
 */
package com.mivatec.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnetro.android.activity.SplashActivity;
import com.melnetro.android.app.VersionSettings;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.LoginActivity;
import com.melnetro.android.core.account.LoginDialogActivity;
import com.melnetro.android.ui.tabhost.TabHostView;
import com.mivatec.feature.LocalServerScreenTest;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.history.db.ReadHistoryDbControl;
import com.mivatec.feature.home.history.db.ReadHistoryInfo;
import com.mivatec.feature.home.personal.book.BookCollectedActivity;
import com.mivatec.feature.introduction.IntroductionImageActivity;
import com.mivatec.feature.read.ReadBookActivity;
import com.mivatec.start.AppStart;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start of the app from its launcher, and the home screen's tabs, against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.DeviceTabHost.class, AppStart.DeviceTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeStartTest extends LocalServerScreenTest {
    // The app keeps its account and settings in singletons that outlive a test's application, so
    // the first run goes first, in a sandbox of this class's own (its graphics mode and shadows).

    @Test
    public void firstRunIntroducesAndActivatesSecondRunGoesHomeAndBackTwiceLeaves() throws Exception {
        // On the first launch the path must pass through the introduction and login screens, end
        // on HomeActivity, and leave the introduction marked as shown.
        List<String> first = new ArrayList<>();
        Activity home = AppStart.launch(null, first);
        assertTrue(first.toString(), home instanceof HomeActivity);
        assertTrue(first.contains(IntroductionImageActivity.class.getName()));
        assertTrue(first.contains(LoginActivity.class.getName()));
        assertTrue(VersionSettings.getInstance().isAppIntroductionShown());
        // "skip" activated an anonymous account with the server, which numbers its users from 10001
        assertTrue(AccountManagerHolder.getAccountManager().isActivated());
        // The uid is a string, and parseInt throws NumberFormatException if it is not numeric,
        // which also fails the test.
        assertTrue(Integer.parseInt(AccountManagerHolder.getAccountManager().getAccount().uid) >= 10001);

        // The first back press must leave home open and the second must finish it, so leaving home
        // takes two presses.
        pressBack(home);
        assertFalse(home.isFinishing());
        pressBack(home);
        assertTrue(home.isFinishing());

        // With the introduction shown and the account activated, the second launch must record
        // exactly the splash and then home, since the whole list is compared in order.
        List<String> second = new ArrayList<>();
        AppStart.launch(null, second);
        assertEquals(Arrays.asList(SplashActivity.class.getName(), HomeActivity.class.getName()), second);
    }

    @Test
    public void tabsShowServerDataAndOneTapOnEachOpensItsNextScreen() throws Exception {
        Activity home = AppStart.launch(null, new ArrayList<String>());
        // a book read before, known locally by its id only: the history tab's first sync names it
        ReadHistoryInfo read = new ReadHistoryInfo();
        read.setBookId(3);
        read.setUpdateTime(System.currentTimeMillis());
        // The row is saved after launch but before the history tab is first selected, and
        // saveOrUpdate must report success.
        assertTrue(ReadHistoryDbControl.getInstance().saveOrUpdate(read));
        // The listener appends each reported tab tag to changes, which is compared in full at the
        // end.
        List<String> changes = new ArrayList<>();
        AppStart.find(home.getWindow().getDecorView(), TabHostView.class, null)
                .registerTabChangedListener("test", changes::add);

        // tag_discovery is tapped first, yet it is left out of the expected changes, so selecting
        // it must not be reported; the other three must be reported in tap order.
        assertTapOpens(home, "tag_discovery", "今日推荐", BookActivity.class);
        assertTapOpens(home, "tag_bookstore", "雪孩子", BookActivity.class);
        assertTapOpens(home, "tag_history", "恐龙去哪儿了", ReadBookActivity.class);
        assertTapOpens(home, "tag_personal", "收藏的书", BookCollectedActivity.class);
        assertEquals(Arrays.asList("tag_bookstore", "tag_history", "tag_personal"), changes);
    }

    @Test
    public void historyReadTimeCardSendsAnAnonymousReaderToLogin() throws Exception {
        Activity home = AppStart.launch(null, new ArrayList<String>());
        // The launch must leave the account not logged in, which is what routes the history card's
        // tap to the login dialog instead of a book.
        assertFalse(AccountManagerHolder.getAccountManager().isLoggedIn());
        assertTapOpens(home, "tag_history", "今日阅读", LoginDialogActivity.class);
    }

    @Test
    public void offlineTheNextRunShowsTheDiscoveryCardsCachedOnTheLastOne() throws Exception {
        // The first run reaches the server and fills the discovery cache; finishing home ends that
        // run before the connection is dropped.
        AppStart.launch(null, new ArrayList<String>()).finish();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity service report no connection, so the second
        // launch can only show the card from what the first run stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity home = AppStart.launch(null, new ArrayList<String>());
        assertTapOpens(home, "tag_discovery", "今日推荐", BookActivity.class);
    }

    // Selects the tab with tag tab on home, waits for a shown TextView containing text inside the
    // tab content, taps it, and asserts that the next activity the application was asked to start
    // is next. It fails if the tab does not become current, the text never appears, or nothing is
    // started.
    private static void assertTapOpens(Activity home, String tab, String text, Class<?> next) throws Exception {
        TabHostView tabs = AppStart.find(home.getWindow().getDecorView(), TabHostView.class, null);
        tabs.findViewByTagName(tab).performClick();
        AppStart.idle(1000);
        // The tab's tag must be current once the click has been handled.
        assertEquals(tab, tabs.getCurrentTabTag());
        View view = null;
        // the tab's data comes from the local server, up to ten seconds
        for (long deadline = System.nanoTime() + 10_000_000_000L; view == null && System.nanoTime() < deadline; ) {
            // System.nanoTime measures elapsed time independent of wall-clock changes; the
            // container is searched again after each 300 idle step until a match or the deadline.
            AppStart.idle(300);
            view = findText(tabs.getTabContentContainer(), text);
        }
        assertNotNull(tab + " shows " + text, view);
        // the tap reaches the nearest view that takes clicks, or the list row the text is in
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // When the climb stopped at a row inside an AdapterView, the row's position and item id
        // are looked up and the list's item click is fired, as a tap on the row would do.
        // Otherwise the click listener found on the way up is run.
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        AppStart.idle(300);
        // A null intent here means the tap started nothing, which the next assertion reports
        // together with the tab's tag.
        Intent started = AppStart.nextStarted(RuntimeEnvironment.getApplication());
        assertNotNull(tab + " opened nothing", started);
        assertEquals(next.getName(), started.getComponent().getClassName());
    }

    private static View findText(View root, String text) {
        // Only shown TextViews match, so text in hidden views or other tabs is skipped; contains
        // lets the text be part of a longer label.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // A back press is delivered as a down event followed by an up event, then the main thread is
    // idled so the caller sees the state after the press.
    private static void pressBack(Activity activity) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppStart.idle(200);
    }
}
