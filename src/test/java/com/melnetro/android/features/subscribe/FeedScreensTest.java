/*
 * Runs the feed screens against the local server's data. MainActivity's tag_discovery tab must
 * list five article titles in server order. Tapping the second card must open
 * ArticleDetailActivity for that article and recolor the card's title to feed_title_read. An
 * author profile for "wm103" must list three titles and show "小小科学家". The helpers collect views
 * and texts by id depth-first, and build the next started activity from the application's recorded
 * intents. runLooperUntil waits for content that loads asynchronously.
 */
package com.melnetro.android.features.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetro.android.activity.MainActivity;
import com.melnetro.android.features.subscribe.articledetail.ArticleDetailActivity;
import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;
import com.mivatec.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The feed's screens against the local server (stubs/server-data/feed.json). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.DeviceTabHost.class, AppStart.DeviceTabSpec.class})
public class FeedScreensTest extends LocalServerScreenTest {

    /** The views with this id (0: any) on the screen, in layout order. */
    private static List<View> views(View view, int id) {
        // Adds the view before its children, so the result follows layout order, depth-first. An
        // id of 0 matches every view.
        List<View> views = new ArrayList<>();
        if (id == 0 || view.getId() == id) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return views;
    }

    private static List<String> texts(View view, int id) {
        // Keeps only the TextViews among the matches, in the same order.
        List<String> texts = new ArrayList<>();
        for (View found : views(view, id)) {
            if (found instanceof TextView) {
                texts.add(((TextView) found).getText().toString());
            }
        }
        return texts;
    }

    private static <T extends Activity> T next(Class<T> type) {
        // Reads the intents started through the application, which also catches starts made with
        // the application context, as openAuthorProfile is called below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The feed as MainActivity's 精推 tab runs it. */
    private static MainActivity openFeedTab() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startWithTab(caller, "tag_discovery");
        // The intent recorded by startWithTab is replayed, so the tab tag reaches MainActivity the
        // same way it would in the app.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void recommendedFeedListsTheServersArticles() throws Exception {
        MainActivity host = openFeedTab();

        View root = host.getWindow().getDecorView();
        // Waits until exactly five titles are on screen, that is, until the server's list has been
        // bound.
        assertTrue(runLooperUntil(() -> texts(root, R.id.feed_title).size() == 5));
        assertEquals(Arrays.asList("下雨天在家能玩的六个小游戏", "给孩子读诗，从这几首开始", "冬天的星空里有哪些星座",
                "三本让孩子爱上刷牙的绘本", "龟兔赛跑的新结局"), texts(root, R.id.feed_title));
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void cardTappedInTheFeedOpensItsArticleAndIsMarkedRead() throws Exception {
        MainActivity host = openFeedTab();
        View feed = host.getWindow().getDecorView();
        assertTrue(runLooperUntil(() -> texts(feed, R.id.feed_title).size() == 5));
        // Index 1 is the second title, "给孩子读诗，从这几首开始", which the detail screen must show.
        View card = views(feed, R.id.feed_title).get(1);
        // Climbs from the title to the RecyclerView's direct child, the item view that receives
        // the card click.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();

        ArticleDetailActivity detail = next(ArticleDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        assertTrue(runLooperUntil(() -> texts(root, R.id.article_title).contains("给孩子读诗，从这几首开始")));
        assertTrue(texts(root, R.id.article_content).stream().anyMatch(t -> t.contains("《咏鹅》")));
        // The read color is taken from resources, so the check below compares against the same
        // value the app applies.
        int read = host.getResources().getColor(R.color.feed_title_read);
        // The title view is looked up again on every check, and the check passes once its text
        // color equals the read color.
        assertTrue(runLooperUntil(() -> ((TextView) views(feed, R.id.feed_title).get(1)).getCurrentTextColor() == read));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void authorProfileListsTheAuthorsArticles() throws Exception {
        // Started with the application as context, so next() finds the intent on the application.
        AuthorProfileActivity.openAuthorProfile(RuntimeEnvironment.getApplication(), "wm103");
        AuthorProfileActivity profile = next(AuthorProfileActivity.class);

        View root = profile.getWindow().getDecorView();
        assertTrue(runLooperUntil(() -> texts(root, R.id.feed_title).size() == 3));
        assertEquals(Arrays.asList("冬天的星空里有哪些星座", "用一杯水做彩虹", "为什么天空是蓝色的"), texts(root, R.id.feed_title));
        // An id of 0 collects every TextView on the screen; one of them must show the author's
        // name.
        assertTrue(texts(root, 0).contains("小小科学家"));
    }
}
