/*
 * Checks that marking a book finished depends on reading time recorded while the pages are turned,
 * with time simulated by advancing the paused main-looper clock. The test reads 100 seconds over
 * all six pages and expects the last page's end view to ask for more reading with its button
 * disabled. After 40 more seconds, the end view offers the mark. Clicking the mark posts it to the
 * local server and starts ReadEndActivity exactly once. The end screen then shows a score, two
 * related books and the paper book banner, and the reader page's tips change to already marked.
 */
package com.mivatec.feature.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;
import com.mivatec.feature.readfinish.ReadEndActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReadFinishMarkTest extends LocalServerScreenTest {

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

    /** The reader touched, then twenty seconds of reading. */
    private static void readTwentySeconds(ReadBookActivity activity) {
        // The event times come from the paused test clock, so they match the looper time that the
        // recorder sees.
        long now = SystemClock.uptimeMillis();
        // A down followed by a cancel registers a touch without clicking anything under the point.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // Advances the test clock by 20 seconds and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    @Test
    public void markFinishedNeedsEnoughReadingThenPostsDone() throws Exception {
        Account thirdParty = new Account.AccountBuilder().setLoginType(3).setOpenId("t9a-reader").build();
        assertTrue(AccountSyncer.getInstance().syncAccount(thirdParty).success);

        // A device has been up for a while: the recorder takes an elapsed time of 0 as "not started".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Application app = RuntimeEnvironment.getApplication();
        ReadBookActivity.open(app, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        final ReadBookActivity activity = Robolectric.buildActivity(ReadBookActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.chapter_browser_viewpager);
        // Waits until all three chapters and their phrase pages are in the adapter.
        waitFor(() -> pager.getAdapter().getCount() == 6);

        // Three chapters and their phrase pages, turned over 100 seconds: not enough time yet.
        for (int page = 1; page < 6; page++) {
            // Five rounds of 20 seconds give 100 seconds read before the last page is reached.
            readTwentySeconds(activity);
            pager.setCurrentItem(page, false);
        }
        ReadPageView lastPage = (ReadPageView) ((ReadBrowserAdapter) pager.getAdapter()).getBrowserView(5);
        // Called directly so the end view re-reads the time recorded so far.
        lastPage.showReadEndView(true, false);
        TextView tips = (TextView) lastPage.findViewById(R.id.read_state_name);
        View button = lastPage.findViewById(R.id.read_state_button);
        assertEquals(app.getString(R.string.read_state_tips_need_read), tips.getText().toString());
        assertFalse(button.isEnabled());

        readTwentySeconds(activity);
        // Another 40 seconds brings the total to 140. The threshold therefore lies above 100 and
        // at or below 140 seconds.
        readTwentySeconds(activity);
        lastPage.showReadEndView(true, false);
        assertEquals(app.getString(R.string.read_state_tips_need_mark_complete), tips.getText().toString());

        button.performClick();
        // The mark is posted on another thread, so the test waits until an activity has been
        // started.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent endIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadEndActivity.class.getName(), endIntent.getComponent().getClassName());
        // A second started activity would mean the end screen was opened twice.
        assertNull(shadowOf(app).getNextStartedActivity());

        ReadEndActivity end = Robolectric.buildActivity(ReadEndActivity.class, endIntent).setup().get();
        final View dataCard = end.findViewById(R.id.read_data_card);
        // The data card becomes visible only once the server's reading data has arrived.
        waitFor(() -> dataCard.getVisibility() == View.VISIBLE);
        // The first mark earns the server's done score.
        String score = ((TextView) end.findViewById(R.id.read_data_score)).getText().toString();
        assertTrue(score, score.startsWith("20"));
        // The tips on the reader's own last page were also changed by the successful mark.
        assertEquals(app.getString(R.string.read_state_tips_already_mark_complete), tips.getText().toString());
        // The page also offers the related books and the paper book.
        final ViewGroup related = (ViewGroup) end.findViewById(R.id.recommend_book_view);
        waitFor(() -> related.getChildCount() > 0);
        // Two related books are expected.
        assertEquals(2, related.getChildCount());
        assertEquals(View.VISIBLE, end.findViewById(R.id.buy_book_banner).getVisibility());
    }
}
