/*
 * Starts the WeMedia account search with the keyword 绘本 through SearchBaseActivity and builds the
 * result screen from the started intent. It then checks that the stub server's answer fills the
 * list with exactly two accounts in a fixed order. findList locates the result ListView by walking
 * the children of the result container.
 */
package com.melnetro.android.features.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnetro.android.features.search.SearchBaseActivity;
import com.melnetro.android.features.subscribe.category.wmlist.WmListAdapter;
import com.melnetro.android.features.subscribe.search.MoreWmListSearchActivity;
import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The WeMedia account search lists the accounts whose names hold the keyword. */
@RunWith(RobolectricTestRunner.class)
public class WmListSearchTest extends LocalServerScreenTest {

    @Test
    public void keywordListsMatchingAccounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchBaseActivity.startSearch(app, MoreWmListSearchActivity.class, "绘本", "test");
        Intent intent = shadowOf(app).getNextStartedActivity();
        MoreWmListSearchActivity search = Robolectric.buildActivity(MoreWmListSearchActivity.class, intent)
                .setup().get();
        ListView list = findList((ViewGroup) search.findViewById(R.id.search_result_container));
        // Waits for any result before reading the count, so an empty first layout does not fail
        // the exact-count check below.
        assertTrue(runLooperUntil(() -> list.getAdapter().getCount() > 0));
        WmListAdapter adapter = (WmListAdapter) list.getAdapter();
        // Both the count and the order are exact, so a third match or a reordering on the server
        // side fails the test.
        assertEquals(2, adapter.getCount());
        assertEquals("绘本时光", adapter.getWmItem(0).getWmName());
        assertEquals("绘本里的科学", adapter.getWmItem(1).getWmName());
    }

    /**
     * Returns the first ListView met depth-first, or null when the group holds none.
     */
    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView) {
                return (ListView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                ListView found = findList((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
