/*
 * Checks the chapter catalog from start to result. The test loads book 2's chapters from the book
 * cache and saves a reading-history row that points at the second chapter. A bare host activity
 * then starts the catalog for a result, and the test builds the catalog from the intent that call
 * produced. It waits for the list to fill, checks that row 1 is drawn selected, taps row 2 and
 * reads the result the catalog set before finishing. The history row must be saved before the
 * catalog is built, because the selected row is asserted as soon as the list fills.
 */
package com.mivatec.feature.catalog;

import com.mivatec.feature.LocalServerScreenTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.mivatec.feature.bean.Chapter;
import com.mivatec.feature.cache.BookCacheManager;
import com.mivatec.feature.home.history.db.ReadHistoryDbControl;
import com.mivatec.feature.home.history.db.ReadHistoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;


/** The catalog marks the chapter being read and hands back the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest extends LocalServerScreenTest {

    @Test
    public void returnsTheChosenChapter() throws Exception {
        List<Chapter> chapters = BookCacheManager.getInstance().fetchBook(2).getItems();
        // Index 1 must exist for the history row, and the tap further down also reads index 2, so
        // in practice three chapters are needed.
        assertTrue(chapters.size() > 1);
        ReadHistoryInfo history = new ReadHistoryInfo();
        history.setBookId(2);
        history.setBookName("雪孩子");
        // The history names the chapter at index 1 as the one being read, which is the row
        // expected to be selected below.
        history.setReadCid(chapters.get(1).getId());
        ReadHistoryDbControl.getInstance().saveOrUpdate(history);

        // A plain Activity is set up as the caller so that the start-for-result request is
        // recorded on its shadow and can be read back.
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        CatalogActivity.start(reader, 2, "雪孩子", chapters);
        // Robolectric records the request rather than launching it, so the catalog is built by
        // hand from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);

        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, started.intent)
                .setup().get();
        ListView list = findList(catalog.getWindow().getDecorView());
        // The adapter fills through work posted to the main looper. The loop idles the looper and
        // sleeps 20 ms up to 100 times (about two seconds), and stops as soon as the count is no
        // longer zero; the assertion after it fails if the list never fills.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(chapters.size(), list.getAdapter().getCount());
        // getView(1, null, list) inflates a fresh row for position 1, and that row's selected flag
        // shows which chapter the catalog marks as current.
        assertTrue(list.getAdapter().getView(1, null, list).isSelected());

        // Running tasks due within the next second lets delayed work posted during setup finish
        // before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // This fires the item click for the third row; the catalog must then be finishing, with
        // RESULT_OK and that chapter's id under the "cid" extra.
        shadowOf(list).performItemClick(2);
        assertTrue(catalog.isFinishing());
        Intent result = shadowOf(catalog).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(catalog).getResultCode());
        // -1 is returned when the extra is absent, so a missing extra fails this comparison.
        assertEquals(chapters.get(2).getId(), result.getIntExtra("cid", -1));
    }

    /**
     * Depth-first search of the view tree that checks a view before its children and returns the
     * first ListView found, or null if there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
