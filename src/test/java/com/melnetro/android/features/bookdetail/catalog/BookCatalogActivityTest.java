/*
 * Checks that BookCatalogActivity, started with a bookId and a bookSource of "2", finishes during
 * onCreate and shows the unsupported_book string as a toast. textOf reads the toast's text from
 * its view, whether that view is a single TextView or a group of views.
 */
package com.melnetro.android.features.bookdetail.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookCatalogActivityTest {

    @Test
    public void aBookFromAnotherSourceClosesTheCatalogWithATip() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCatalogActivity.class);
        intent.putExtra("bookId", "1001");
        intent.putExtra("bookSource", "2");
        // Only create() runs, so the finish request and the toast are checked right after
        // onCreate, before start or resume.
        BookCatalogActivity activity = Robolectric.buildActivity(BookCatalogActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(com.melnetro.android.main.R.string.unsupported_book),
                textOf(ShadowToast.getLatestToast().getView()));
    }

    /**
     * A TextView gives its own text. A ViewGroup gives its children's text joined depth-first in
     * child order. Any other view gives "". For example, a group holding an ImageView and a
     * TextView "x" yields "x".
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
}
