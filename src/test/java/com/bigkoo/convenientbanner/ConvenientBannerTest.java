package com.bigkoo.convenientbanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConvenientBannerTest {

    private static class TextHolder extends Holder<String> {
        private TextView textView;

        TextHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            textView = (TextView) itemView;
        }

        @Override
        public void updateUI(String data) {
            textView.setText(data);
        }
    }

    /** The page the pager shows now: the one at its scroll position once a frame is drawn. */
    private static TextView currentPage(ConvenientBanner<?> banner) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888));
        banner.draw(canvas);
        banner.draw(canvas);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    /** A finger dragged by dx pixels (positive: to the right, towards the previous page). */
    private static void swipe(ViewPager pager, int dx) {
        pager.beginFakeDrag();
        pager.fakeDragBy(dx);
        runFor(50);
        pager.endFakeDrag();
        runFor(500);
    }

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void turnsPagesLoopsAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConvenientBanner<String> banner = new ConvenientBanner<>(activity, null);
        activity.setContentView(banner);
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder(View itemView) {
                return new TextHolder(itemView);
            }

            @Override
            public int getLayoutId() {
                return android.R.layout.simple_list_item_1;
            }
        }, Arrays.asList("a", "b", "c"));
        banner.setCanLoop(true);
        final List<Integer> clicks = new ArrayList<>();
        banner.setOnItemClickListener(clicks::add);
        runFor(10);
        assertEquals("a", currentPage(banner).getText().toString());
        // a looping banner goes back from the first page to the last
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        swipe(pager, pager.getWidth() * 2 / 3);
        assertEquals("c", currentPage(banner).getText().toString());
        swipe(pager, -pager.getWidth() * 2 / 3);
        assertEquals("a", currentPage(banner).getText().toString());

        banner.startTurning(1000);
        runFor(1500);
        assertEquals("b", currentPage(banner).getText().toString());
        runFor(2000);
        // after the last page comes the first again
        assertEquals("a", currentPage(banner).getText().toString());

        banner.stopTurning();
        runFor(3000);
        TextView page = currentPage(banner);
        assertEquals("a", page.getText().toString());
        page.performClick();
        assertEquals(Arrays.asList(0), clicks);
    }
}
