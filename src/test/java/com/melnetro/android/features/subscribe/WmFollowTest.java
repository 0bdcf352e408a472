/*
 * Signs in, opens the WeMedia category screen and follows the first listed account. It then checks
 * the row's label, and on a freshly built followed-accounts screen it checks that the stub server
 * now reports that one account as followed. Each screen is built by Robolectric, either from the
 * intent its code started or from a plain intent. runLooperUntil polls the main looper until
 * server data reaches the adapters, and findList walks the view tree to reach the followed list,
 * which the test finds without a view id.
 */
package com.melnetro.android.features.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.features.subscribe.category.WmCategoryActivity;
import com.melnetro.android.features.subscribe.category.wmlist.WmListAdapter;
import com.melnetro.android.features.subscribe.follow.FollowActivity;
import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A WeMedia account followed in the category screen is listed by the followed-accounts screen. */
@RunWith(RobolectricTestRunner.class)
public class WmFollowTest extends LocalServerScreenTest {

    @Test
    public void followedInCategoryShowsInFollowList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account.AccountBuilder().setLoginType(3).setOpenId("wm-follow").build();
        assertTrue(AccountSyncer.getInstance().syncAccount(account).success);

        WmCategoryActivity.open(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        WmCategoryActivity category = Robolectric.buildActivity(WmCategoryActivity.class, intent).setup().get();
        // The account list is taken as the first child of the subpage container rather than by its
        // own id.
        ListView wmList = (ListView) ((ViewGroup) category.findViewById(R.id.wmlist_subpage)).getChildAt(0);
        assertTrue(runLooperUntil(() -> wmList.getChildCount() > 0));
        WmListAdapter adapter = (WmListAdapter) wmList.getAdapter();
        assertEquals("绘本时光", adapter.getWmItem(0).getWmName());

        // A tap comes later than the double-tap guard's interval after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wmList.getChildAt(0).findViewById(R.id.wm_follow).performClick();
        // Following completes asynchronously, so the item's followed flag is polled instead of
        // read right after the click.
        assertTrue(runLooperUntil(() -> adapter.getWmItem(0).isFollowed()));
        TextView label = (TextView) wmList.getChildAt(0).findViewById(R.id.follow_text);
        assertEquals(app.getString(R.string.wmcategory_followed), label.getText().toString());

        FollowActivity follow = Robolectric.buildActivity(FollowActivity.class,
                new Intent(app, FollowActivity.class)).setup().get();
        ListView followList = findList((ViewGroup) follow.getWindow().getDecorView());
        // A ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are
        // added, so the test waits for the wrapper before unwrapping it.
        assertTrue(runLooperUntil(() -> followList.getAdapter() instanceof HeaderViewListAdapter));
        WmListAdapter followed = (WmListAdapter) ((HeaderViewListAdapter) followList.getAdapter()).getWrappedAdapter();
        assertTrue(runLooperUntil(() -> followed.getCount() == 1));
        // The one followed account is expected to be wm101, the account behind the first category
        // row followed above.
        assertEquals("wm101", followed.getWmItem(0).getWmId());
        assertTrue(followed.getWmItem(0).isFollowed());
    }

    /**
     * Depth-first search that returns the first ListView in child order, testing each child before
     * descending into it. It returns null when the tree holds none, and the caller's getAdapter
     * call would then throw NullPointerException.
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
