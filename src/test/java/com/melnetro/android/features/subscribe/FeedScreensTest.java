package com.melnetro.android.features.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetro.android.features.discovery.model.DiscoveryItem;
import com.melnetro.android.features.discovery.model.FeedDataFactory;
import com.melnetro.android.features.discovery.model.IDataController;
import com.melnetro.android.features.subscribe.articledetail.ArticleDetailActivity;
import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The feed's screens against the local server (stubs/server-data/feed.json). */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest extends LocalServerScreenTest {

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** The texts of the views with this id (0: any) on the screen, in layout order. */
    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if ((id == 0 || view.getId() == id) && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void articleOpenedFromTheFeedShowsItsText() throws Exception {
        IDataController<DiscoveryItem> feed = FeedDataFactory.create(1);
        final boolean[] loaded = new boolean[1];
        feed.refresh((state, message, result) -> loaded[0] = state == 1);
        assertTrue(waitFor(() -> loaded[0]));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        ArticleDetailActivity.start(from, (IDataController) feed, 1, true);
        ArticleDetailActivity detail = next(ArticleDetailActivity.class);

        View root = detail.getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(root, R.id.article_title).contains("给孩子读诗，从这几首开始")));
        assertTrue(texts(root, R.id.article_content).stream().anyMatch(t -> t.contains("《咏鹅》")));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void authorProfileListsTheAuthorsArticles() throws Exception {
        AuthorProfileActivity.openAuthorProfile(RuntimeEnvironment.getApplication(), "wm103");
        AuthorProfileActivity profile = next(AuthorProfileActivity.class);

        View root = profile.getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(root, R.id.feed_title).size() == 3));
        assertEquals(Arrays.asList("冬天的星空里有哪些星座", "用一杯水做彩虹", "为什么天空是蓝色的"), texts(root, R.id.feed_title));
        assertTrue(texts(root, 0).contains("小小科学家"));
    }
}
