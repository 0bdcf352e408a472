/*
 * Opens the search screen the way the home tabs do and runs searches against the local server.
 * Each test uses openSearch, which waits for the recommendation panel, then types and submits
 * through the editor's search action. The tests check a title search and its result tap, a blank
 * query, the debug address gated by AppConfig.DEBUG, and the drawing and tapping of a recommended
 * category chip. Result lists are found by a depth-first walk of the result container, because the
 * ListView sits somewhere inside it.
 */
package com.mivatec.feature.search;

import com.mivatec.feature.LocalServerScreenTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.melnetro.android.AppConfig;
import com.melnetro.android.features.developer.DevelopMainActivity;
import com.melnetro.android.main.R;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.books.CategoryDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Search as the home tabs open it, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends LocalServerScreenTest {

    /**
     * Starts search with an empty initial query and waits for the recommendation panel, which
     * becomes visible once its data has loaded.
     */
    private static SearchActivity openSearch() throws Exception {
        SearchActivity.startSearch(RuntimeEnvironment.getApplication(), SearchActivity.class, null, "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        View recommend = search.findViewById(R.id.search_recommend_layout);
        assertTrue(runLooperUntil(() -> recommend.getVisibility() == View.VISIBLE));
        return search;
    }

    /**
     * setText alone does not search. The 20 rounds of 50 ms on the looper plus 20 ms real sleep
     * give about one second of test time and 400 ms of real time for suggestion lookups to settle,
     * and only then is the search action sent.
     */
    private static void submit(SearchActivity search, String text) throws Exception {
        EditText input = search.findViewById(R.id.search_box_input);
        input.setText(text);
        // The panel looks up suggestions (on its own threads) before the user presses search.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Returns null while the container holds no ListView, for example when no search has run.
     */
    private static ListView results(SearchActivity search) {
        return find(search.findViewById(R.id.search_result_container));
    }

    /**
     * Depth-first search in child order that returns the first ListView found, or null.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void titleSearchFindsTheBook() throws Exception {
        SearchActivity search = openSearch();
        submit(search, "恐龙");
        ListView list = results(search);
        // The query matches exactly one book.
        assertTrue(runLooperUntil(() -> list.getAdapter().getCount() == 1));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_container).getVisibility());
        // the server's page says no more follow, so a pull-up appends nothing
        search.onPullUpToRefresh(null);
        // The condition is expected to stay false, so the wait's result is ignored and the count
        // is checked afterwards.
        runLooperUntil(() -> list.getAdapter().getCount() > 1);
        assertEquals(1, list.getAdapter().getCount());

        // Tapping position 0 opens BookActivity with the book's id, 3.
        list.performItemClick(null, 0, 0);
        Intent book = shadowOf(search).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(3, book.getIntExtra("id", -1));
    }

    @Test
    public void emptySearchSubmitsNothing() throws Exception {
        SearchActivity search = openSearch();
        // A query of spaces alone counts as empty.
        submit(search, "   ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_recommend_layout).getVisibility());
        // Either no list was ever built or it has no rows.
        assertTrue(results(search) == null || results(search).getAdapter().getCount() == 0);
    }

    @Test
    public void debugAddressOpensTheDeveloperScreenOnlyInDebug() throws Exception {
        SearchActivity search = openSearch();
        submit(search, "setting://debug");
        // With DEBUG off, the address starts no activity.
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        // DEBUG is a static shared by all tests in the run, so it is set back in finally even when
        // an assertion fails.
        AppConfig.DEBUG = true;
        try {
            submit(search, "setting://debug");
            Intent next = shadowOf(search).getNextStartedActivity();
            assertEquals(DevelopMainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            AppConfig.DEBUG = false;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recommendedCategoriesAreDrawnAndATapOpensOne() throws Exception {
        // The first child of the category container is the chip that is checked and tapped.
        SearchActivity search = openSearch();
        View chip = ((ViewGroup) search.findViewById(R.id.search_recommend_class_container)).getChildAt(0);
        View panel = search.findViewById(R.id.search_layout);
        // The panel comes up again once the (empty) history answers.
        assertTrue(runLooperUntil(() -> chip.getVisibility() == View.VISIBLE && panel.getVisibility() == View.VISIBLE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View decor = search.getWindow().getDecorView();
        // Native graphics mode makes this drawing produce real pixels.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        int[] at = new int[2];
        chip.getLocationInWindow(at);
        // A point 2 pixels inside the chip's top-left corner must have the search box's background
        // colour, which shows that the chip was drawn in place.
        assertEquals(search.getResources().getColor(R.color.search_box_input_bg), screen.getPixel(at[0] + 2, at[1] + 2));

        long now = SystemClock.uptimeMillis();
        float x = at[0] + chip.getWidth() / 2f;
        float y = at[1] + chip.getHeight() / 2f;
        // The down and up, 50 ms apart, go through the decor view, so hit-testing must route the
        // touch to the chip at its centre.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent category = shadowOf(search).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), category.getComponent().getClassName());
    }
}
