/*
 * Tests the end-of-book recommendation screen against the local server that LocalServerScreenTest
 * starts. A bare host activity launches ReaderRecomActivity with a finished book, and the launch
 * intent is replayed into a real instance of the screen. The test then checks the header text and
 * the page the embedded web view was told to load. Finally it taps the comment button and follows
 * the intent into the comment editor, which must stay open.
 */
package com.melnetro.android.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.features.comment.BookCommentEditActivity;
import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ReaderRecomActivityTest extends LocalServerScreenTest {

    @Test
    public void endOfBookStateThenCommentEditor() throws Exception {
        // ReaderRecomActivity.start needs an activity to launch from, and its shadow hands back
        // the intent that start fired.
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderRecomActivity.BookData book = new ReaderRecomActivity.BookData();
        book.bookId = "1001";
        book.bookTitle = "雪夜";
        // With finishState "2", the header is expected to show the read_end_finish string checked
        // below.
        book.finishState = "2";
        ReaderRecomActivity.start(reader, book);
        ReaderRecomActivity page = Robolectric.buildActivity(ReaderRecomActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();

        assertEquals(page.getString(R.string.read_end_finish), ((TextView) page.findViewById(R.id.top_text)).getText().toString());
        // Below it, the server's recommendations for the e-book: the reader's other books.
        String url = shadowOf(((BrowserView) page.findViewById(R.id.browser_view)).getWebView()).getLastLoadedUrl();
        // The shadow web view only records the URL it was given, so the page is fetched again from
        // the stub server here; the "\\A" delimiter makes next() return the whole body as one
        // token.
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            assertTrue(scanner.useDelimiter("\\A").next().contains("星空的故事"));
        }

        // Moves the paused main looper's clock on a second, so work posted with a delay during
        // setup has run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.comment_btn).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BookCommentEditActivity.class.getName(), next.getComponent().getClassName());
        // The editor takes the book from the page and stays open.
        BookCommentEditActivity edit = Robolectric.buildActivity(BookCommentEditActivity.class, next).setup().get();
        // Runs the editor's posted start-up work first, so isFinishing would catch the editor
        // closing itself after it opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edit.isFinishing());
    }
}
