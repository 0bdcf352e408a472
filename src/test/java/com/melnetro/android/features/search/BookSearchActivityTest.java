/*
 * Checks BookSearchActivity as its static open method starts it. With the keyword "小熊" and source
 * "store", the WebView must load the server's /search/keyword/ path plus the URL-encoded keyword
 * once the 300 ms slide animation is over. With a null keyword, nothing is loaded at all.
 */
package com.melnetro.android.features.search;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.time.Duration;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest extends LocalServerScreenTest {

    @Test
    public void keywordOfTheIntentLoadsTheResultsPage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // open records its intent on from, and the next line takes it back from there.
        BookSearchActivity.open(from, "小熊", "store");
        Intent intent = shadowOf(from).getNextStartedActivity();
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, intent).setup().get();

        // The keyword is submitted once the slide animation (300 ms) is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        String url = shadowOf(((BrowserView) search.findViewById(R.id.browser_view)).getWebView()).getLastLoadedUrl();
        // URLEncoder turns the keyword's UTF-8 bytes into %XX triples. The startsWith check allows
        // anything that follows the encoded keyword, such as query parameters.
        assertTrue(url, url.startsWith(StubServer.root() + "/search/keyword/" + URLEncoder.encode("小熊", "UTF-8")));
    }

    @Test
    public void withoutKeywordNothingIsSearched() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BookSearchActivity.open(from, null, "store");
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // A null last URL means loadUrl was never called on this WebView, even after the animation
        // delay.
        assertNull(shadowOf(((BrowserView) search.findViewById(R.id.browser_view)).getWebView()).getLastLoadedUrl());
    }
}
