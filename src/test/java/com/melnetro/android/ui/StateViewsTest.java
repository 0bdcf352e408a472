/*
 * Exercises LoadingView and EmptyView inside a real, visible activity window. The test shows each
 * view, checks that isShown follows show and dismiss, and checks that a view's texts reach its
 * inner TextViews. For EmptyView it also covers the button: Builder2 parameters make it visible
 * and wire its click, and plain Params with only a text resource leave it gone.
 */
package com.melnetro.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnetro.android.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The loading and empty views as ActionBarState drives them: created, given their parameters,
 * shown and dismissed.
 */
@RunWith(RobolectricTestRunner.class)
// A plain Application: the widgets need none of the app's start-up wiring.
@Config(application = Application.class)
public class StateViewsTest {

    @Test
    public void loadingAndEmptyViewsShowTheirContentAndDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // isShown only returns true when the view and every ancestor are visible in an attached
        // window, so both views sit inside the activity's content rather than stand alone.
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);

        LoadingView loadingView = new LoadingView(activity);
        content.addView(loadingView);
        loadingView.setText("正在加载书架…");
        loadingView.show();
        assertTrue(loadingView.isShown());
        assertEquals("正在加载书架…", ((TextView) loadingView.findViewById(R.id.loading_text)).getText().toString());
        loadingView.dismiss();
        assertFalse(loadingView.isShown());

        // A one-element array lets the anonymous listener record the click through a final local.
        final boolean[] clicked = {false};
        EmptyView emptyView = new EmptyView(activity);
        content.addView(emptyView);
        emptyView.setParams(new EmptyView.Builder2()
                .setEmptyText(R.string.empty_view_default_text)
                .setButtonText(R.string.action_bar_back)
                .setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked[0] = true;
                    }
                }));
        emptyView.show();
        assertTrue(emptyView.isShown());
        // The empty text is given as a resource id, so it is compared with the string that id
        // resolves to.
        assertEquals(activity.getString(R.string.empty_view_default_text),
                ((TextView) emptyView.findViewById(R.id.empty_text)).getText().toString());
        View button = emptyView.findViewById(R.id.empty_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertTrue(clicked[0]);

        // Params that carry only a text leave the button GONE, even though the earlier Builder2
        // params had made it visible.
        emptyView.setParams(new EmptyView.Params().setTextResId(R.string.loading_text));
        assertEquals(View.GONE, emptyView.findViewById(R.id.empty_button).getVisibility());
        emptyView.dismiss();
        assertFalse(emptyView.isShown());
    }
}
