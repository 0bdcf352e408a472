/*
 * Checks the state views that ActionBarActivity lays over a screen's content. A minimal subclass
 * sets an empty FrameLayout in handleOnCreate and counts retry clicks. Loading appears after a
 * delay with its text; empty then replaces it, and network error replaces empty, whose retry text
 * must reach onRetryClicked once. A second test checks that the title bar is padded at the top and
 * that its container matches its height. Both tests grant the phone-state and storage permissions
 * before setup.
 */
package com.melnetro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActionBarActivityStatesTest {

    /** A screen of the app's kind: content set in handleOnCreate, a retry handler. */
    public static class ListScreen extends ActionBarActivity {
        /**
         * Incremented by each retry tap; the test expects 1 after one click.
         */
        int retries;

        @Override
        protected void handleOnCreate() {
            super.handleOnCreate();
            // The frame is the content that the loading, empty and error views sit over.
            setContentView(new FrameLayout(this));
        }

        @Override
        protected void onRetryClicked(View v) {
            retries++;
        }
    }

    @Test
    public void showsLoadingThenEmptyThenNetworkErrorWithRetry() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.getPhoneStateAndStoragePermissions());
        ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
        Looper looper = Looper.getMainLooper();

        screen.showLoadingView("正在加载…");
        // The loading view comes up after 100 ms, so quick loads never show it.
        shadowOf(looper).idleFor(Duration.ofMillis(150));
        assertTrue(screen.isLoadingViewShown());
        assertEquals("正在加载…", ((TextView) screen.findViewById(R.id.loading_text)).getText().toString());

        screen.dismissLoadingView();
        screen.showEmptyView();
        // Drains what the dismiss and show calls posted before the views are checked.
        shadowOf(looper).idle();
        assertFalse(screen.isLoadingViewShown());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_text).getVisibility());
        assertTrue(screen.findViewById(R.id.empty_text).isShown());

        screen.dismissEmptyView();
        screen.showNetErrorView();
        shadowOf(looper).idle();
        // The empty view is no longer shown once the error view replaces it.
        assertFalse(screen.findViewById(R.id.empty_text).isShown());
        assertTrue(screen.isNetErrorViewShown());
        shadowOf(looper).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.network_retry_text).performClick();
        // A single tap on the retry text must reach onRetryClicked exactly once.
        assertEquals(1, screen.retries);
    }

    @Test
    public void titleBarContainerIsAsTallAsTheBarUnderTheStatusBar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.getPhoneStateAndStoragePermissions());
        // visible() attaches and lays out the window, so getHeight returns real sizes instead of
        // 0.
        ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().visible().get();
        View bar = screen.findViewById(R.id.common_title_bar);
        // Top padding above 0 shows the bar leaves room for the status bar.
        assertTrue(bar.getPaddingTop() > 0);
        assertEquals(bar.getHeight(), screen.findViewById(R.id.title_bar_container).getHeight());
    }
}
