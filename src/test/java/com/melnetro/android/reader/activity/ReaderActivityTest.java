/*
 * Opens the reader for an online book handed over through DataHolder, in a setup where the layout
 * engine cannot start. It checks that a failure toast appears while the activity stays open with
 * its catalog view, and that the day/night switch still stores night mode. openOnlineBook builds
 * and sets up the activity, then waitForToast polls until a toast exists. textOf gathers the toast
 * view's text for the assertion.
 */
package com.melnetro.android.reader.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.util.ReaderStorage;
import com.melnetro.android.utils.cache.DataHolder;

import com.mivatec.feature.LocalServerScreenTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test opens its own reader through openOnlineBook and tears it down with pause, stop and
 * destroy at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest extends LocalServerScreenTest {

    /**
     * Runs up to 100 rounds of idling the main looper and sleeping 30 ms, about three seconds of
     * real time. On timeout it returns quietly, leaving the caller's assertNotNull to fail.
     */
    private static void waitForToast() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /**
     * Concatenates the text of every TextView below the view in depth-first order. A view that is
     * neither a TextView nor a ViewGroup yields an empty string.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static ActivityController<ReaderActivity> openOnlineBook() throws InterruptedException {
        BookContentInfo info = new BookContentInfo();
        info.setBookId("1001");
        info.setBookName("雪夜");
        info.setBookSource(1);
        info.setFormat("1");
        info.setCurChapterCid("c1");
        // Stored under reader_params before the activity is built, because the activity here is
        // created without an intent carrying the book.
        DataHolder.put("reader_params", info);
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class).setup();
        waitForToast();
        return controller;
    }

    @Test
    public void onlineBookWithoutEngineShowsEngineErrorAndKeepsReaderOpen() throws Exception {
        ActivityController<ReaderActivity> controller = openOnlineBook();

        assertNotNull(ShadowToast.getLatestToast());
        String toast = textOf(ShadowToast.getLatestToast().getView());
        // The toast text is passed as the assertion message, so a failure shows what the toast
        // actually said.
        assertTrue(toast, toast.contains("排版引擎初始化失败"));
        assertFalse(controller.get().isFinishing());
        assertNotNull(controller.get().findViewById(com.melnetro.android.readerlib.R.id.list_catalog));
        controller.pause().stop().destroy();
    }

    @Test
    public void dayNightSwitchInMenuStoresNightMode() throws Exception {
        ActivityController<ReaderActivity> controller = openOnlineBook();
        ReaderActivity activity = controller.get();
        assertFalse(ReaderStorage.getNightMode(activity));

        activity.findViewById(com.melnetro.android.readerlib.R.id.reader_day_night_switch).performClick();
        // Polls up to 50 times, advancing main-looper time by 100 ms each round, until the stored
        // night mode flips. The assertion below then checks the final value.
        for (int i = 0; i < 50 && !ReaderStorage.getNightMode(activity); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }

        assertTrue(ReaderStorage.getNightMode(activity));
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
