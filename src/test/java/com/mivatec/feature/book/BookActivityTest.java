/*
 * Opens the book detail screen for books served by the local server from LocalServerScreenTest.
 * For book 2, after an account sync, the screen must show the book's name once its data loads, and
 * a tap on the bottom bar's collect item must turn its label to the collected string and store the
 * book in the collected list. For book 6 the screen must at some point show the book_offline text
 * somewhere in its visible view tree. The shown helper walks the decor view depth first for a
 * visible TextView with that exact text. The loading is asynchronous, so each check goes through
 * idleUntil.
 */
package com.mivatec.feature.book;

import com.mivatec.feature.LocalServerScreenTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.main.R;
import com.mivatec.feature.home.personal.book.BookCollectedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Book detail from the local server; its bottom bar collects the book. */
@RunWith(RobolectricTestRunner.class)
public class BookActivityTest extends LocalServerScreenTest {

    @Test
    public void detailFromServerAndBottomBarCollects() throws Exception {
        // Collecting needs a signed-in account, so one is synced first with uid "0", login type 3
        // and its own openId.
        assertTrue(AccountSyncer.getInstance().syncAccount(new Account.AccountBuilder().setUid("0")
                .setLoginType(3).setOpenId("book-reader").build()).success);
        BookActivity.open(RuntimeEnvironment.getApplication(), 2);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity activity = Robolectric.buildActivity(BookActivity.class, intent).setup().get();

        final TextView name = activity.findViewById(R.id.book_name);
        // The name arrives asynchronously, so idleUntil runs the main looper until the label shows
        // it; contentEquals compares the CharSequence without converting it.
        assertTrue(idleUntil(() -> "雪孩子".contentEquals(name.getText())));

        final TextView collect = activity.findViewById(R.id.detail_bottom_collection_text);
        assertEquals(activity.getString(R.string.collect), collect.getText().toString());
        // The click goes to the bottom bar's container view, while the check reads its inner text
        // view.
        activity.findViewById(R.id.detail_bottom_collection).performClick();
        assertTrue(idleUntil(() -> activity.getString(R.string.collected).contentEquals(collect.getText())));
        // The collected list's first entry must be book 2, the book this screen opened.
        assertEquals(2, new BookCollectedService().loadCollectedBooks().get(0).getBookId());
    }

    @Test
    public void offlineBookShowsTheOfflineView() throws Exception {
        // For book 6 the screen is expected to end up showing the offline text.
        BookActivity.open(RuntimeEnvironment.getApplication(), 6);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity activity = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        final String offline = activity.getString(R.string.book_offline);
        // The offline text is searched for in the whole decor view, so the check holds wherever
        // that view is placed.
        assertTrue(idleUntil(() -> shown(activity.getWindow().getDecorView(), offline)));
    }

    /**
     * Returns true on the first visible TextView whose text equals the given string; an invisible
     * or gone view ends the search in its whole subtree, so hidden matches do not count.
     */
    private static boolean shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shown(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
