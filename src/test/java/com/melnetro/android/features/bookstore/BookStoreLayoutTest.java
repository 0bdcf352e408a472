/*
 * Drives MainActivity's bookstore tab against the local server. The test starts MainActivity
 * through startWithTab, as its callers do, and finds the BookStoreLayout. It then checks that the
 * WebView loaded the server's /bookstore page. Next it calls the WebView's "melnetro" JavaScript
 * interface as the page does. openScheme must start BookActivity with id "1", and
 * controlTitleBarAction must answer success or fail depending on the config. Last, a click on the
 * top view must start BookSearchActivity from "store". The steps keep this order because each
 * getNextStartedActivity call consumes one recorded intent.
 */
package com.melnetro.android.features.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melnetro.android.activity.MainActivity;
import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.features.search.BookSearchActivity;
import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.DeviceTabHost.class, AppStart.DeviceTabSpec.class})
public class BookStoreLayoutTest extends LocalServerScreenTest {

    @Test
    public void storePageOpensBookThroughMelnetroAndTheBarOpensSearch() throws Exception {
        // MainActivity's bookstore tab, started as its callers start it
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startWithTab(caller, "tag_bookstore");
        // The intent that startWithTab recorded on the caller is replayed to build the real host,
        // so the tab tag reaches MainActivity through the same intent the app would send.
        MainActivity host = Robolectric.buildActivity(MainActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // Searches the host's whole decor view for the BookStoreLayout instance.
        BookStoreLayout store = AppStart.find(host.getWindow().getDecorView(), BookStoreLayout.class, null);
        WebView web = ((BrowserView) store.findViewById(R.id.home_store_webview)).getWebView();
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(StubServer.root() + "/bookstore"));
        // Taps closer than the double-tap timeout are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // As the store page calls it: melnetro.openScheme('mivatec://nav/book?id=1') and
        // melnetro.controlTitleBarAction(...).
        WebBaseJavascriptObject melnetro = (WebBaseJavascriptObject) shadowOf(web).getJavascriptInterface("melnetro");
        melnetro.openScheme("mivatec://nav/book?id=1");
        // The method is found by reflection on the interface object's runtime class; it takes one
        // JSON string, and its result is cast to String.
        Method control = melnetro.getClass().getMethod("controlTitleBarAction", String.class);
        String opened = (String) control.invoke(melnetro, "{\"action\":\"open\",\"mode\":1,\"config\":{\"offsetHeight\":120}}");
        // This call differs from the one above only in its empty config, with no offsetHeight; the
        // assertions below expect it to be answered with "fail".
        String refused = (String) control.invoke(melnetro, "{\"action\":\"open\",\"mode\":1,\"config\":{}}");
        // Runs the queued main-looper tasks, so any work the calls above posted has finished
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The first intent recorded after the caller's start is the one openScheme produced;
        // getNextStartedActivity removes it, so the next read sees the search intent.
        Intent book = shadowOf(host).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra("id"));
        assertTrue(opened, opened.contains("success"));
        assertTrue(refused, refused.contains("fail"));

        // The tap comes long after the looper was advanced by one second, so the double-tap guard
        // does not drop it.
        store.findViewById(R.id.home_store_topview).performClick();
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(BookSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("store", search.getStringExtra("extra.from"));
    }
}
