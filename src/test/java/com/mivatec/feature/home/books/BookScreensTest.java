/*
 * Opens two book screens through their static open methods and builds each activity from the
 * intent it started. The category screen must list more than two rows under its title, and tapping
 * the first data row must start BookActivity. The book-list screen shows a WebView, and the test
 * stands in for the page's script: it downloads the loaded URL, extracts the JSON assigned to data
 * and passes it to the "app" bridge. It then taps the collect footer and checks both the label and
 * the server's sheet list. startNext and find are the shared helpers, and idleUntil polls until
 * its condition holds.
 */
package com.mivatec.feature.home.books;

import com.mivatec.feature.LocalServerScreenTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.main.R;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.store.parser.SheetListParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A category's books and a book list's footer, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class BookScreensTest extends LocalServerScreenTest {

    /**
     * Reads the next intent the application was asked to start, checks that it targets type, and
     * builds that activity with setup(), which runs it through create, start and resume.
     */
    private static Activity startNext(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void categoryShowsItsBooks() throws Exception {
        CategoryDetailActivity.open(RuntimeEnvironment.getApplication(), 3);
        Activity activity = startNext(CategoryDetailActivity.class);
        final ListView list = activity.findViewById(R.id.list_view);
        // The count is taken from the list's adapter, which includes header rows, so more than two
        // rows must be present.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
        assertEquals("科普认知", ((TextView) activity.findViewById(R.id.category_title)).getText().toString());

        // getHeaderViewsCount() is the position of the first data row after any headers; the click
        // passes no view and an id of 0.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
    }

    @Test
    public void sheetFooterCollectsTheSheet() throws Exception {
        // Signs in by syncing an account with uid "0", login type 3 and its own open id, and the
        // sync must report success before the sheet is opened.
        assertTrue(AccountSyncer.getInstance().syncAccount(new Account.AccountBuilder().setUid("0")
                .setLoginType(3).setOpenId("sheet-reader").build()).success);
        BookListDetailActivity.open(RuntimeEnvironment.getApplication(), 2, "好奇宝宝科普书");
        final Activity activity = startNext(BookListDetailActivity.class);
        WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
        // The URL the WebView last loaded is fetched again below over a plain URL connection.
        String url = shadowOf(webView).getLastLoadedUrl();

        // The page hands its data to the bridge "app", as its script does in a browser.
        String page;
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        // The group captures the object literal after "var data = " up to the last "};" on the
        // same line, because . does not match line breaks and .* is greedy.
        Matcher data = Pattern.compile("var data = (\\{.*\\});").matcher(page);
        assertTrue(data.find());
        // The shadow returns the object the activity registered on the WebView under the name
        // "app".
        WebBaseJavascriptObject bridge = (WebBaseJavascriptObject) shadowOf(webView).getJavascriptInterface("app");
        bridge.onPageLoadSuccess(data.group(1));
        // Waits until the collect control appears after the bridge has delivered the page data.
        assertTrue(idleUntil(() -> activity.findViewById(R.id.detail_bottom_collection) != null));

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.detail_bottom_collection).performClick();
        final TextView text = activity.findViewById(R.id.detail_bottom_collection_text);
        // contentEquals compares the resource string with the label's CharSequence without
        // converting it first.
        assertTrue(idleUntil(() -> activity.getString(R.string.collected).contentEquals(text.getText())));
        // After collecting, the parser's sheet list must start with sheet 2, the one opened above.
        assertEquals(2, new SheetListParser().getSheets().get(0).getId());
    }

    /**
     * Generic depth-first search that checks a view before its children and returns the first
     * instance of type, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
