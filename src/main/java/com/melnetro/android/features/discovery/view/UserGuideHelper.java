/*
 * show picks the guide text for the feed type and checks a saved flag for that type. It saves the
 * flag and then puts a full-screen TextView on top of the activity's content frame. The only saved
 * state is one boolean per type in a private preferences file. A tap on the layer removes it from
 * the same frame it was added to.
 */
package com.melnetro.android.features.discovery.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;

/**
 * The feed pages' first-use guide: the first time a feed type is shown, a layer over the screen
 * tells what the page does; a tap closes it and it is not shown again for that type.
 */
public class UserGuideHelper {

    /**
     * The preferences file that holds one flag per guided feed type.
     */
    private static final String PREFS_NAME = "discovery_user_guide";

    public static void show(Activity activity, int type) {
        // A finishing activity gets no guide, and its flag stays unset so the guide can appear
        // later.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int textRes;
        if (type == 1) {
            textRes = R.string.discovery_guide_recommend;
        } else if (type == 2) {
            textRes = R.string.discovery_guide_subscribe;
        } else {
            // Only types 1 and 2 have guide text. Any other type returns before a flag is read or
            // written.
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        // There is one key per type, e.g. type 2 gives "guide_shown_2", so each feed's guide is
        // tracked on its own.
        String key = "guide_shown_" + type;
        if (prefs.getBoolean(key, false)) {
            return;
        }
        // The flag is written before the content frame is looked up. If the frame is missing
        // below, the type still counts as shown and will not be guided again.
        prefs.edit().putBoolean(key, true).apply();
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        final TextView guide = new TextView(activity);
        guide.setText(textRes);
        guide.setGravity(Gravity.CENTER);
        guide.setTextSize(18);
        guide.setTextColor(activity.getResources().getColor(R.color.common_white));
        guide.setBackgroundColor(activity.getResources().getColor(R.color.discovery_guide_mask));
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the layer removes it from the content frame it was added to.
                content.removeView(v);
            }
        });
        // MATCH_PARENT on both axes makes the layer cover the whole content frame above the views
        // already in it.
        content.addView(guide, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
