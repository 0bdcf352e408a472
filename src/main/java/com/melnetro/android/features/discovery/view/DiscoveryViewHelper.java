package com.melnetro.android.features.discovery.view;

import android.app.Activity;
import android.view.View;

import com.melnetro.android.main.R;

/**
 * Gives a screen opened from the feed (article pages, author pages) the feed's look: the feed's
 * window colour behind its content, so pages that are still loading or swiped away show it.
 */
public class DiscoveryViewHelper {

    public static void attach(Activity activity) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setBackgroundColor(activity.getResources().getColor(R.color.color_window));
    }
}
