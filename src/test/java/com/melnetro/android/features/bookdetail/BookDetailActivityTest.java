/*
 * Drives the book detail screen's bottom bar against the local server, signed in on Wi-Fi. open
 * builds the screen from the intent BookDetailActivity.start sends, fetches the page the WebView
 * loaded, pulls out its "var data" object, hands it to the "app" bridge and waits for the bar to
 * appear. item picks a bar button by index: the tests use 0 for the shelf, 1 for reading and 2 for
 * download or buy. Some tests clear in-memory caches, stop the server, or hold StubServer.state()
 * to keep the server at a request. Encryption is switched off for the buy test and restored after
 * each test.
 */
package com.melnetro.android.features.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.melnetro.android.activity.MainActivity;
import com.melnetro.android.activity.MainActivityTest;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.core.network.security.RequestParamBuilder;
import com.melnetro.android.features.bookdownload.BookDownloadManager;
import com.melnetro.android.features.bookdownload.DownloadInfo;
import com.melnetro.android.features.bookshelf.data.BookshelfDataManager;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.activity.ReaderActivity;
import com.melnetro.android.reader.activity.ReaderJobsTest;
import com.melnetro.android.reader.business.BookContentManager;
import com.melnetro.android.reader.business.fetch.BookCoreFactory;
import com.melnetro.android.reader.db.ReaderDbManager;
import com.melnetro.android.reader.model.IReaderModel;
import com.mivatec.feature.LocalServerScreenTest;
import com.mivatec.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The book-detail page's bottom bar: shelf, read, download and buy, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest extends LocalServerScreenTest {

    @Before
    public void signInOnWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The sync's success flag is asserted so a failed sign-in stops the test here, before any
        // page opens.
        assertTrue(AccountSyncer.getInstance().syncAccount(new Account.AccountBuilder().setUid("0")
                .setLoginType(3).setOpenId("detail-reader").build()).success);
    }

    /** Opens the detail page as BookDetailActivity.start does and lets the page hand over its book. */
    private static BookDetailActivity open(String bookId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start needs an Activity to launch from; the started intent is then taken from the
        // application's queue.
        BookDetailActivity.start(host, bookId, "1");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        WebView webView = ((BrowserView) activity.findViewById(R.id.browser_view)).getWebView();
        String page;
        // The page is fetched again over HTTP to read its embedded data, since Robolectric's
        // WebView does not run the page's script.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        // The pattern needs the object and its closing semicolon on one line, because "." does not
        // match line breaks here; group 1 is the object's text.
        Matcher data = Pattern.compile("var data = (\\{.*\\});").matcher(page);
        assertTrue(data.find());
        ((WebBaseJavascriptObject) shadowOf(webView).getJavascriptInterface("app")).onPageLoadSuccess(data.group(1));
        // open returns only once idleUntil reports that the bar's container exists.
        assertTrue(idleUntil(() -> activity.findViewById(R.id.book_detail_bottom_items) != null));
        return activity;
    }

    private static TextView item(Activity activity, int index) {
        return (TextView) ((ViewGroup) activity.findViewById(R.id.book_detail_bottom_items)).getChildAt(index);
    }

    @Test
    public void addToBookshelf() throws Exception {
        BookDetailActivity activity = open("1001");
        // Index 0 is the shelf button; once the bookmark is saved its text turns to added_bookmark
        // and it is disabled.
        assertEquals(activity.getString(R.string.add_bookmark), item(activity, 0).getText().toString());
        item(activity, 0).performClick();
        assertTrue(idleUntil(() -> BookshelfDataManager.getInstance().getBookMark("1001") != null));
        assertEquals("雪夜", BookshelfDataManager.getInstance().getBookMark("1001").getBookName());
        // getText returns a CharSequence, hence contentEquals instead of equals.
        assertTrue(idleUntil(() -> activity.getString(R.string.added_bookmark).contentEquals(item(activity, 0).getText())));
        assertFalse(item(activity, 0).isEnabled());
    }

    @Test
    public void readOpensTheReaderWithTheBookAndThenReadsOn() throws Exception {
        BookDetailActivity activity = open("1001");
        assertEquals(activity.getString(R.string.read_book), item(activity, 1).getText().toString());
        item(activity, 1).performClick();
        // peek leaves the reader's intent queued instead of taking it.
        assertTrue(idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        ActivityController<ReaderActivity> reader = ReaderJobsTest.startReader(RuntimeEnvironment.getApplication());
        IReaderModel model = ReaderJobsTest.model(reader.get());
        assertEquals("1001", model.getBookInfo().getBookId());

        // read on to the second chapter and leave; the book is not on the shelf
        reader.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(idleUntil(() -> "c2".equals(model.getCurrentChapter().getCid())));
        // The reader goes through pause, stop and destroy before the detail page is reopened,
        // which then offers to continue reading.
        reader.pause().stop().destroy();
        BookDetailActivity again = open("1001");
        assertEquals(activity.getString(R.string.read_book_continue), item(again, 1).getText().toString());
    }

    @Test
    public void downloadedBookOpensInTheReaderWithTheServerStopped() throws Exception {
        BookDetailActivity activity = open("3002");
        assertEquals(activity.getString(R.string.download), item(activity, 2).getText().toString());
        item(activity, 2).performClick();
        assertTrue(idleUntil(() -> activity.getString(R.string.downloaded).contentEquals(item(activity, 2).getText())));
        // a download started from the page puts the book on the shelf too
        assertTrue(idleUntil(() -> BookshelfDataManager.getInstance().getBookMark("3002") != null));

        // an app exit (MainActivity.release) drops what the download and the reader keep in memory
        BookDownloadManager.release();
        BookCoreFactory.clear();
        BookContentManager.getInstance().release();
        BookDetailActivity again = open("3002");
        // The downloaded state survives the cleared caches.
        assertEquals(activity.getString(R.string.downloaded), item(again, 2).getText().toString());
        // With the server stopped, the reader can only open the book from what was downloaded.
        StubServer.stop();
        try {
            item(again, 1).performClick();
            assertTrue(idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
            IReaderModel model = ReaderJobsTest.model(ReaderJobsTest.startReader(RuntimeEnvironment.getApplication()).get());
            assertEquals("m1", model.getCurrentChapter().getCid());
            assertEquals(1, model.getCurrentChapter().getChapterType());
        } finally {
            // Restarting in finally keeps the server running for later tests even when this one
            // fails.
            StubServer.start(0);
        }
    }

    /** The first cover's download button on the shelf, laid out as the grid lays out its items. */
    private static View badge(MainActivity main) {
        GridView shelf = (GridView) main.findViewById(R.id.bookshelf_grid);
        // Measuring and laying out the grid at 1080x1920 makes it create its child views, so
        // getChildAt(0) has a cover to return.
        shelf.measure(0, 0);
        shelf.layout(0, 0, 1080, 1920);
        return shelf.getChildAt(0).findViewById(R.id.bookmark_download_btn);
    }

    private static Object badgeState(MainActivity main) {
        // The private mState field is read by reflection and compared with boxed integers through
        // equals.
        return ReflectionHelpers.getField(badge(main), "mState");
    }

    @Test
    @Config(shadows = {AppStart.DeviceTabHost.class, AppStart.DeviceTabSpec.class})
    public void shelfBadgeFollowsADownloadAndPausesAndResumesIt() throws Exception {
        // a new app start: no download of another test is left in memory
        BookDownloadManager.release();
        BookDetailActivity activity = open("3002");
        MainActivity main = MainActivityTest.startWithTab("tag_bookshelf");
        // the server holds the download at its first request while the badge is tapped
        synchronized (StubServer.state()) {
            item(activity, 2).performClick();
            // The shelf must show exactly this one book, its badge visible and in state 1, before
            // the badge is tapped.
            assertTrue(idleUntil(() -> ((GridView) main.findViewById(R.id.bookshelf_grid)).getCount() == 1
                    && badge(main).isShown() && badgeState(main).equals(1)));
            // the button takes a tap once the double-tap timeout has passed since the last one
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            badge(main).performClick();
            // The tap moves the badge to state 2; once the lock is released the manager reports
            // the download paused.
            assertTrue(idleUntil(() -> badgeState(main).equals(2)));
        }
        assertEquals(DownloadInfo.STATE_PAUSED, BookDownloadManager.getInstance().getDownloadInfo("3002").getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        badge(main).performClick();
        // A second tap, again after a one-second gap, resumes the download; the badge hides once
        // it completes.
        assertTrue(runLooperUntil(() -> badge(main).getVisibility() == View.GONE));
        assertEquals(DownloadInfo.STATE_DOWNLOADED, BookDownloadManager.getInstance().getDownloadInfo("3002").getState());
    }

    @After
    public void encryptAgain() {
        // Restores encryption after every test, since the buy test turns it off through a static
        // switch.
        RequestParamBuilder.setEncryptOn(true);
    }

    @Test
    public void buyWithUnpaidBillingLeavesTheBookUnbought() throws Exception {
        // The AES key is hidden in the absent native library: the order goes out plain, as the
        // developer screen's encryption switch sends it.
        RequestParamBuilder.setEncryptOn(false);
        BookDetailActivity activity = open("3001");
        assertEquals(activity.getString(R.string.buy_btn), item(activity, 2).getText().toString());
        Thread buy = null;
        // the server holds the order while the test looks for the purchase's thread
        synchronized (StubServer.state()) {
            item(activity, 2).performClick();
            // The pause gives the click time to start the purchase thread, found by "buy_book" in
            // its name; if several match, the last one found is kept.
            Thread.sleep(200);
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().contains("buy_book")) {
                    buy = thread;
                }
            }
        }
        assertNotNull(buy);
        // Joining only after the lock is released lets the held order finish; the join waits at
        // most five seconds.
        buy.join(5000);
        // Runs the main looper so the purchase's outcome reaches the screen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.buy_btn), item(activity, 2).getText().toString());
        // An unpaid purchase leaves the stored paid value 0, the button still offering to buy, and
        // no shelf bookmark.
        assertEquals(0, ReaderDbManager.getInstance().getBookInfo(AccountActions.getUserId(), "3001").getPaid());
        assertEquals(null, BookshelfDataManager.getInstance().getBookMark("3001"));
    }
}
