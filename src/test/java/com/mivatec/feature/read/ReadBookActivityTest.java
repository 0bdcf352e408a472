/*
 * Drives the reader screen under Robolectric against the local server. Before each test,
 * FreshAppState drops the cached singletons. Each test then calls ReadBookActivity.open, takes the
 * intent it started from the application's shadow, builds the activity from that intent, and polls
 * the main looper until the ViewPager has pages. The tests check the chapter and config that the
 * JavaScript bridge hands to the page. They also check that settings changes reach both the
 * WebView and the reader_setting preferences, that read history follows page turns and is used to
 * resume, and that the golden phrase page's collect and share buttons work.
 */
package com.mivatec.feature.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;
import com.mivatec.feature.share.ShareContentActivity;
import com.mivatec.feature.home.history.db.ReadHistoryDbControl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReadBookActivityTest extends LocalServerScreenTest {

    @Before
    public void freshApp() throws Exception {
        FreshAppState.reset();
    }

    /**
     * Polls up to 100 times. Each round idles the main looper and sleeps 50 ms so that work on
     * other threads, such as server replies, can post back. The wait is bounded at about five
     * seconds, and it never fails by itself: the caller's next assertion catches a timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs anything posted after the final check passed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order that returns the first ReadPageView found, or null when
     * the subtree holds none.
     */
    private static ReadPageView findPage(View view) {
        if (view instanceof ReadPageView) {
            return (ReadPageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ReadPageView page = findPage(((ViewGroup) view).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    @Test
    public void bridgeGivesChapterAndSettingsReachPageAndPrefs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReadBookActivity.open(app, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ReadBookActivity activity = Robolectric.buildActivity(ReadBookActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.chapter_browser_viewpager);
        // The page view is only added once the chapter has loaded, which happens asynchronously.
        waitFor(() -> findPage(pager) != null);

        ReadPageView page = findPage(pager);
        ShadowWebView web = shadowOf(page.getWebView());
        // The page shows the bundled asset HTML, and the chapter itself reaches it through the
        // bridge registered under the name "app".
        assertEquals("file:///android_asset/preset/reader.html", web.getLastLoadedUrl());
        ReadBrowserBaseView.WebJavascriptObject bridge =
                (ReadBrowserBaseView.WebJavascriptObject) web.getJavascriptInterface("app");
        JSONObject content = new JSONObject(bridge.getContent());
        assertEquals("月亮不见了", content.getString("title"));
        assertTrue(content.getString("content").contains("小熊抬头一看"));
        // Level 4 is what a fresh start gives, since the preferences were cleared before the test.
        assertEquals(4, new JSONObject(bridge.getConfig()).getInt("fontSize"));

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.bottom_seek_bar);
        seekBar.setProgress(5);
        // setProgress alone does not apply the change; the listener acts when the touch stops.
        // Progress 5 ends as level 6 in the JavaScript call, the bridge config and the preference
        // alike.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(web.getLastEvaluatedJavascript().contains("changeFontSize"));
        assertTrue(web.getLastEvaluatedJavascript().contains("6"));
        assertEquals(6, new JSONObject(bridge.getConfig()).getInt("fontSize"));
        // The default of 0 makes this fail if the key was never written.
        assertEquals(6, app.getSharedPreferences("reader_setting", Context.MODE_PRIVATE).getInt("textSizeLevel", 0));

        activity.findViewById(R.id.bottom_tab_night).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastEvaluatedJavascript().contains("changeBgColor"));
        // Night mode shows up in the bridge config as themeMode 2.
        assertEquals(2, new JSONObject(bridge.getConfig()).getInt("themeMode"));
        assertTrue(app.getSharedPreferences("reader_setting", Context.MODE_PRIVATE).getBoolean("isNightMode", false));
    }

    @Test
    public void historyWrittenAsPagesTurnAndReaderResumesThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReadBookActivity.open(app, 3);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ReadBookActivity activity = Robolectric.buildActivity(ReadBookActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.chapter_browser_viewpager);
        // Six pages means three chapters, each followed by its phrase page.
        waitFor(() -> pager.getAdapter().getCount() == 6);
        // Opening the book records its first chapter, 3001, before any page is turned.
        assertEquals(3001, ReadHistoryDbControl.getInstance().getLatestByBookId("3").getReadCid());

        // History keeps books with ids above 1. Pages: chapter 1, its golden phrase, chapter 2, ...
        pager.setCurrentItem(2, false);
        // Page index 2 is the second chapter, so the latest record moves to 3002.
        assertEquals(3002, ReadHistoryDbControl.getInstance().getLatestByBookId("3").getReadCid());

        // Opens the same book again from the running reader, which the next lines show finishing
        // the first activity and resuming at the recorded page.
        ReadBookActivity.open(activity, 3);
        ReadBookActivity again = Robolectric.buildActivity(ReadBookActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final ViewPager pager2 = (ViewPager) again.findViewById(R.id.chapter_browser_viewpager);
        waitFor(() -> pager2.getAdapter().getCount() == 6);
        assertTrue(activity.isFinishing());
        assertEquals(2, pager2.getCurrentItem());
    }

    @Test
    public void goldenPhrasePageCollectsAndShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A third-party login (type 3) is synced first, so collecting is tried with a signed-in
        // account.
        Account thirdParty = new Account.AccountBuilder().setLoginType(3).setOpenId("t9a-phrase").build();
        assertTrue(AccountSyncer.getInstance().syncAccount(thirdParty).success);
        ReadBookActivity.open(app, 2);
        ReadBookActivity activity = Robolectric.buildActivity(ReadBookActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.chapter_browser_viewpager);
        waitFor(() -> pager.getAdapter().getCount() == 6);
        pager.setCurrentItem(1, false);

        // Takes the page at adapter position 1 directly, since a search of the pager could return
        // a neighbouring page.
        ReadPageView page = (ReadPageView) ((ReadBrowserAdapter) pager.getAdapter()).getBrowserView(1);
        assertEquals("file:///android_asset/preset/phrase.html", shadowOf(page.getWebView()).getLastLoadedUrl());
        final TextView collect = (TextView) page.findViewById(R.id.gold_button_collected);
        collect.performClick();
        // The selected state is set only once the collect request has been answered.
        waitFor(() -> collect.isSelected());
        assertEquals(app.getString(R.string.collected), collect.getText().toString());

        page.findViewById(R.id.gold_button_share).performClick();
        // Share starts ShareContentActivity through the application, so that is where the intent
        // is read.
        assertEquals(ShareContentActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
